/*
 * Shows one German sentence with its Arabic translation and offers speech, copy, share and a
 * toggle for the recurring sentence notifications. In notifications mode the sentence comes
 * straight from the intent; otherwise it is read from a database table by index. onCreate resolves
 * the sentence, fills the two views, builds the German TextToSpeech engine and sets the toggle
 * from stored state. It then starts the Mobile Ads SDK, whose callback loads banner and
 * interstitial ads according to the stored consent value. A counter kept in shared preferences
 * under "Show Ad num" advances on each back press and decides when an interstitial is tried, while
 * onResume refreshes the speech rate and the toggle after the user returns from another screen.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class OOpenActivity extends AppCompatActivity {

    private static final String OPEN_ACTIVITY_TAG = "OPEN_TAG";


    // Admob Ads
    private InterstitialAd MyInterstitialAd;

    /**
     * Extra keys shared with callers; ReceiverNotification fills SENTENCES_MODE, GERMAN_SENTENCE
     * and ARAB_SENTENCE, while SENTENCES_TABLE and SENTENCES_NUM are read only when the mode is
     * not NOTIFICATIONS_MODE.
     */
    public static final String SENTENCES_MODE = "SentencesMode" ;
    public static final String SENTENCES_TABLE = "SentencesTable" ;
    public static final String SENTENCES_NUM = "SentencesNum" ;
    public static final String GERMAN_SENTENCE = "GermanSentences" ;
    public static final String ARAB_SENTENCE = "ArabSentences" ;

    /**
     * Values of SENTENCES_MODE: WIDGET_MODE hides the notifications toggle and NOTIFICATIONS_MODE
     * takes the sentences from the extras; any other value still uses the table lookup and keeps
     * the toggle visible.
     */
    public static final String WIDGET_MODE ="Widget";
    public static final String NOTIFICATIONS_MODE ="Notifications";


    private ZipBaseClass base ;
    private TextView editGerman;
    private TextView editArab;
    /**
     * Its text and background are set only in notificationsButtonMode, from the stored
     * Notifications_State flag.
     */
    private Button btnNotifications ;

    private TextToSpeech speech ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.o_open_activity);

        Toolbar toolbar = findViewById(R.id.open_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.open_details));


        // The mode must be present; when the intent has no extras, onCreate throws before anything
        // is shown.
        String sentenceMode = Objects.requireNonNull(getIntent().getExtras()).getString(SENTENCES_MODE);
        String sentencesTable;
        int sentenceNum;
        String german,arab;

        base = new ZipBaseClass(getApplicationContext());


        // In notification mode the receiver supplies both sentences ready-made, so the database is
        // not opened on this path.
        if (sentenceMode.equals(NOTIFICATIONS_MODE)){
            german = getIntent().getExtras().getString(GERMAN_SENTENCE);
            arab = getIntent().getExtras().getString(ARAB_SENTENCE);
        }else{
            sentencesTable = Objects.requireNonNull(getIntent().getExtras())
                    .getString(SENTENCES_TABLE);
            sentenceNum = Objects.requireNonNull(getIntent().getExtras())
                    .getInt(SENTENCES_NUM);

            ZipDataBaseHelper myDB = new ZipDataBaseHelper(getApplicationContext());

            try {
                myDB.createDatabase();
            } catch (IOException mIOException) {
                mIOException.printStackTrace();
            }

            // The two columns are read into separate lists and paired by position, so one index
            // selects a German sentence and its translation.
            ArrayList<String> germanData = myDB.getData(sentencesTable, "german");
            ArrayList<String> arabData = myDB.getData(sentencesTable, "arab");
            // Fall back to the first sentence when the index is out of range
            if (sentenceNum >= germanData.size()) {
                base.longMessage(getString(R.string.base_error));
                sentenceNum = 0;
            }
            german = germanData.get(sentenceNum);
            arab = arabData.get(sentenceNum);
        }


        editGerman = findViewById(R.id.open_german);
        editArab = findViewById(R.id.open_arab);
        btnNotifications = findViewById(R.id.open_notifications);


        editGerman.setText(german);
        editArab.setText(arab);

        // The toggle is hidden in widget mode; notificationsButtonMode still updates its label,
        // but it stays invisible.
        if (sentenceMode.equals(WIDGET_MODE)) {
            btnNotifications.setVisibility(View.GONE);
        }


        // Engine setup is asynchronous; German is set only when the init status is not ERROR,
        // otherwise a short error message appears.
        speech = new TextToSpeech(getApplicationContext(), status -> {

            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(Locale.GERMAN);
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences sharedPreferences_settings = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        // Stored speech rate, defaulting to 0.8 when none has been saved.
        float current_speech_speed = sharedPreferences_settings.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(current_speech_speed);


        // Sets the toggle's label and background from stored state before the screen first
        // appears.
        notificationsButtonMode();


        // Runs inside the SDK's initialization callback; consent 0 and 1 load personalized ads, 2
        // and 3 non-personalized ones, and any other value loads none.
        MobileAds.initialize(this, initializationStatus -> {

            // Load ads according to the stored consent state
            switch (getAdMobEUConsentState()) {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops any playback so speech does not continue after leaving.
        if (speech.isSpeaking()){
            speech.stop();
        }

        // The counter is read before it is advanced: a stored 5 shows an interstitial and is then
        // written back as 6, and with nothing stored the default 1 skips the ad.
        if (getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("Show Ad num", 1) % 5 == 0) {
            showInterstitialAd();
        }

        // Advances the counter on every back press, whether or not an ad was shown.
        replaceAdsNum();



    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Each resume replaces the engine with a fresh one and re-reads the rate, so a speed
        // changed in the sound settings screen applies on return.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {

            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(Locale.GERMAN);
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences sharedPreferences_settings = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        float current_speech_speed = sharedPreferences_settings.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(current_speech_speed);

        // Refreshes the toggle after the user returns from the notification settings screen, where
        // the stored state may have changed.
        notificationsButtonMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only stops playback; the engine lives on until onResume replaces it or onDestroy shuts
        // it down.
        if (speech.isSpeaking()){
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the current engine; engines replaced in onResume were shut down there.
        speech.shutdown();
    }

    /**********************/
    /* Admob Ads Methods */
    /**********************/
    private int getAdMobEUConsentState() {
        // Consent value under "EU Consent"; 0 when nothing is stored, which selects personalized
        // requests.
        return getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("EU Consent", 0);
    }

    /**
     * Increments the stored counter, treating a missing value as 0 here, unlike the default of 1
     * read in onBackPressed. It wraps at 100: a stored 99 becomes 100 and is reset to 1, so a
     * written value stays between 1 and 99.
     */
    private void replaceAdsNum() {
        SharedPreferences sf = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        int ads_num = sf.getInt("Show Ad num", 0) + 1;

        if (ads_num >= 100) {
            ads_num = 1;
        }

        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("Show Ad num", ads_num);
        editor.apply();

    }

    /**
     * The "npa" = "1" extra attached through AdMobAdapter marks a request as non-personalized;
     * personalized requests omit it.
     */
    private Bundle getBundleAds(){
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras ;
    }

    private void createPersonalizedBannerAd() {
        AdView mAdView = findViewById(R.id.open_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdView mAdView = findViewById(R.id.open_banner);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,
                getBundleAds()).build();
        mAdView.loadAd(adRequest);
    }

    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,
                getBundleAds()).build();
        loadInterstitialAd(adRequest);
    }

    /**
     * Asynchronous: the field changes only when one of the callbacks below runs.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(this,getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(OPEN_ACTIVITY_TAG, "Interstitial ad is loaded");

                        // A callback is attached to each newly loaded ad so that showing clears
                        // the field and dismissing starts the next load.
                        MyInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed;
                                        // a new one is loaded.
                                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                        // The reload follows the same consent rule as onCreate,
                                        // with the state read again at dismissal time.
                                        switch (getAdMobEUConsentState()) {
                                            case 0:
                                            case 1:
                                                createPersonalizedInterstitialAd();
                                                break;
                                            case 2:
                                            case 3:
                                                createNonPersonalizedInterstitialAd();
                                                break;
                                        }

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        MyInterstitialAd = null;
                                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(OPEN_ACTIVITY_TAG, loadAdError.getMessage());
                        // No retry starts here; the field stays null until another create call
                        // runs.
                        MyInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows only a loaded ad and otherwise logs, so callers need no readiness check.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(OOpenActivity.this);
        } else {
            Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }



    /**
     * Reads Notifications_State, defaulting to false, and shows either the stop label with the
     * first button design or the enable label with the second.
     */
    private void notificationsButtonMode(){
        boolean onGoing_Notification = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE)
                .getBoolean("Notifications_State", false);
        if (onGoing_Notification) {
            btnNotifications.setText(R.string.open_stop_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_one);
        } else {
            btnNotifications.setText(R.string.settings_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_two);
        }
    }

    /**
     * OnClick's
     */

    public void openNotifications(View view) {

        // Check If The Notification Is already On
        boolean onGoing_Notification = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE)
                .getBoolean("Notifications_State", false);

        // cancel removes any alarm whose PendingIntent matches this broadcast to
        // ReceiverNotification with request code 0.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);


        // When notifications are on, the toggle turns them off here; when they are off, it only
        // opens the settings screen and changes no stored flag itself.
        if (onGoing_Notification) {

            alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // All related flags are cleared together: the on state, the four flags named for an
            // interval and the sound option read by ReceiverNotification.
            SharedPreferences.Editor editor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
            editor.putBoolean("Notifications_State", false);
            editor.putBoolean("Notification_One_Hour", false);
            editor.putBoolean("Notification_Six_Hour", false);
            editor.putBoolean("Notification_Twelve_Hour", false);
            editor.putBoolean("Notification_Per_Day", false);
            editor.putBoolean("Notifications_Sound", false);
            editor.apply();

            Toast.makeText(OOpenActivity.this, getString(R.string.notifications_stop_done), Toast.LENGTH_SHORT).show();
        } else {

            startActivity(new Intent(OOpenActivity.this,DNotificationSettingsActivity.class));

        }
        // Updates the button at once after stopping; after the settings screen is opened, the
        // state is still unchanged here and onResume refreshes it on return.
        notificationsButtonMode();
    }



    public void openSpeech(View view) {
        if (speech.isSpeaking()){
            speech.stop();
        }
        String sentences = editGerman.getText().toString() ;
        // Only the German text is spoken; QUEUE_FLUSH replaces anything still queued.
        speech.speak(sentences, TextToSpeech.QUEUE_FLUSH, null, "gr");

    }

    public void openSoundSettings(View view) {
        startActivity(new Intent(OOpenActivity.this,ESoundSettingsActivity.class));
    }


    public void openCopy(View view) {

        // The interstitial attempt comes before the connectivity check, so it runs even when
        // copying is refused; openShare tries it only when connected.
        showInterstitialAd();

        if (base.isConnected()){

            // Clipboard text: German line, Arabic line and a blank line, then the divider, two
            // share lines and the app link.
            String copy_text = editGerman.getText().toString() + "\n" +
                    editArab.getText().toString()  + "\n\n" +
                    getString(R.string.base_divider) + "\n" +
                    getString(R.string.main_share_text_1) + "\n" +
                    getString(R.string.main_share_text_2)
                    + "\n" + getString(R.string.app_link);

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip( ClipData.newPlainText(getString(R.string.app_name), copy_text));
            base.shortMessage(getString(R.string.base_copy_done));

        }else{
            base.longMessage(getResources().getString(R.string.base_net));
        }
    }

    public void openShare(View view) {
        // Sharing needs a connection; without one only the network message is shown.
        if (base.isConnected()){

            showInterstitialAd();

            String copy_text = editGerman.getText().toString() + "\n" +
                    editArab.getText().toString()  + "\n\n" +
                    getString(R.string.base_divider) + "\n" +
                    getString(R.string.main_share_text_1) + "\n" +
                    getString(R.string.main_share_text_2)
                    + "\n" + getString(R.string.app_link);

            // Plain-text ACTION_SEND through a chooser, carrying the same text that openCopy
            // builds.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, copy_text);
            startActivity(Intent.createChooser(intent, getString(R.string.main_share_by)));
        }else{
            base.longMessage(getResources().getString(R.string.base_net));
        }

    }

    public void openClose(View view) {
        // Routes through onBackPressed so speech stops and the ad counter advances, as with the
        // system back.
        onBackPressed();
    }
}
