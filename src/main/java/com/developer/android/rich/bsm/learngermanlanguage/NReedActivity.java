/*
 * Shows one entry from the bundled database: the German title and description sit above their
 * Arabic counterparts, and the user can hear the entry through German text-to-speech or copy it
 * with a share footer. onCreate reads the section and title from the intent, looks up three
 * columns for that title and fills the views. It then starts the Mobile Ads SDK, whose callback
 * loads a banner and an interstitial chosen by the stored consent state. The interstitial field is
 * filled asynchronously by the load callback, cleared once the ad is shown and refilled after
 * dismissal. Back presses and copy attempts try to show it, and the TextToSpeech field is rebuilt
 * on each resume and shut down on destroy.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Locale;
import java.util.Objects;

public class NReedActivity extends AppCompatActivity {

    private static final String REED_ACTIVITY_TAG = "REED_TAG";


    // Admob Ads
    private InterstitialAd MyInterstitialAd;
    /**
     * Replaced in onCreate by the caller's "Extra Ads Num" value; onBackPressed tries an
     * interstitial only when it is a multiple of 5, so 10 tries and 7 does not, and a missing
     * extra reads as 0, which also counts as a multiple of 5.
     */
    private int ads_num = 1 ;


    private ZipBaseClass base;
    private TextView title;
    private TextView descriptions;
    /**
     * Section name from the intent; it is the first argument of every getOne lookup and the value
     * that enables speech and copy only for "S_Story".
     */
    private String extra_section;
    private TextToSpeech speech;

    /**
     * Column names handed to getOne for the Arabic and German description of the selected title.
     */
    private static final String DOUBLE_SQLITE_DESCRIPTION_AR = "description_ar";
    private static final String DOUBLE_SQLITE_DESCRIPTION_GR = "description_gr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode; onResume applies the same flags again
        // each time the activity returns to the front.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.n_reed_activity);
        // Fails with a NullPointerException when the intent carries no extras; the title and
        // section read here are both needed for the lookups below.
        String extra_title = Objects.requireNonNull(getIntent().getExtras()).getString("DOUBLE_EXTRA_TITLE");
        extra_section = getIntent().getExtras().getString("SECTION_NAME");

        ads_num = Objects.requireNonNull(getIntent().getExtras()).getInt("Extra Ads Num");

        title = findViewById(R.id.reed_title);
        descriptions = findViewById(R.id.reed_description);
        Button back = findViewById(R.id.reed_back);
        LinearLayout storyLayout = findViewById(R.id.reed_story_layout);

        // createDatabase runs before the getOne lookups; an IOException is only printed, and the
        // lookups still run afterwards.
        base = new ZipBaseClass(getApplicationContext());
        ZipDataBaseHelper  myDB = new ZipDataBaseHelper(getApplicationContext());
        try {
            myDB.createDatabase();
        } catch (IOException mIOException) {
            mIOException.printStackTrace();
        }

        // Engine setup is asynchronous: the language is set to German only when the init callback
        // reports a status other than ERROR, otherwise a short error message appears.
        speech = new TextToSpeech(getApplicationContext(), status -> {

            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(Locale.GERMAN);
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences sharedPreferences_settings = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        // Stored speech rate, defaulting to 0.8 when no value has been saved.
        float current_speech_speed = sharedPreferences_settings.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(current_speech_speed);

        // The layout's back button is hidden and the story container made visible for this screen.
        back.setVisibility(View.GONE);
        storyLayout.setVisibility(View.VISIBLE);




        // All three lookups pass the same section, the "titles_ar" key column and the title extra,
        // differing only in the column read.
        String arabic_description = myDB.getOne(extra_section,DOUBLE_SQLITE_DESCRIPTION_AR,"titles_ar",extra_title);
        String german_description = myDB.getOne(extra_section,DOUBLE_SQLITE_DESCRIPTION_GR,"titles_ar",extra_title);
        String title_fin = myDB.getOne(extra_section,"titles_gr","titles_ar",extra_title);

        // The title view shows the titles_gr value on the first line and the intent's title on the
        // second; the description view likewise puts the German text before the Arabic one.
        title_fin = title_fin + "\n" + extra_title;
        title.setText(title_fin);

        String descriptions_final = german_description + "\n" + arabic_description;
        descriptions.setText(descriptions_final);

        // The consent switch runs inside the initialization callback, so no ad request is made
        // before the SDK reports back; 0 and 1 get personalized requests, 2 and 3 non-personalized
        // ones, and any other stored value loads no ads.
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
        // Stops any playback so speech does not continue after the screen is left.
        if (speech.isSpeaking()){
            speech.stop();
        }

        if (ads_num % 5 == 0) {
            showInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        // A fresh TextToSpeech instance replaces the shut down one on every resume, including the
        // first one right after onCreate. The speech rate is re-read here so a change made in the
        // sound settings screen takes effect on return.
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

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only stops playback; the engine stays alive until onResume replaces it or onDestroy
        // shuts it down.
        if (speech.isSpeaking()){
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the current engine; an engine replaced in onResume was already shut down there.
        speech.shutdown();
    }

    /**********************/
    /* Admob Ads Methods */
    /**********************/
    private int getAdMobEUConsentState() {
        // Consent value stored under "EU Consent"; 0 when nothing is stored, which selects
        // personalized requests in both switches.
        return getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("EU Consent", 0);
    }

    /**
     * The "npa" = "1" extra attached through AdMobAdapter marks a request as non-personalized; the
     * personalized variants simply leave it out.
     */
    private Bundle getBundleAds(){
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras ;
    }

    private void createPersonalizedBannerAd() {
        AdView mAdView = findViewById(R.id.reed_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdView mAdView = findViewById(R.id.reed_banner);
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
     * Asynchronous: the result arrives in a callback, and until then MyInterstitialAd keeps its
     * previous value.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(this,getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(REED_ACTIVITY_TAG, "Interstitial ad is loaded");

                        // A callback is attached to each newly loaded ad so that showing it clears
                        // the field and dismissing it starts the next load.
                        MyInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed;
                                        // a new one is loaded.
                                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                        // The next interstitial follows the same consent rule as
                                        // onCreate, with the state read again at dismissal time.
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
                                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        MyInterstitialAd = null;
                                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(REED_ACTIVITY_TAG, loadAdError.getMessage());
                        // No new load starts here; the field stays null until another create call
                        // runs.
                        MyInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the ad only if one is loaded and otherwise just logs, so callers need no readiness
     * check.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(NReedActivity.this);
        } else {
            Log.d(REED_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }



    // OnClick's
    public void reedBack(View view) {
        // Goes through onBackPressed so the on-screen button also stops speech and runs the ad
        // counter check.
        onBackPressed();
    }

    public void reedSpeech(View view) {
        // Speech works only for the "S_Story" section; other sections ignore the tap.
        if (extra_section.equals("S_Story")){
            if (speech.isSpeaking()){
                speech.stop();
            }
            String sentences = descriptions.getText().toString();
            // Passes the whole description view, Arabic line included, to the engine set to
            // German; QUEUE_FLUSH drops anything still queued.
            speech.speak(sentences, TextToSpeech.QUEUE_FLUSH, null, "gr");
        }
    }

    public void reedCopy(View view) {
        if (extra_section.equals("S_Story")){

            // The interstitial attempt comes before the connectivity check, so it runs even when
            // the copy is refused.
            showInterstitialAd();

            if (base.isConnected()){
                // Clipboard text: title, description and a blank line, then the divider, two share
                // lines and the app link, each on its own line.
                String copy_story =  title.getText().toString() + "\n"
                        + descriptions.getText().toString()  + "\n\n" +
                        getString(R.string.base_divider) + "\n" +
                        getString(R.string.main_share_text_1)+ "\n" +
                        getString(R.string.main_share_text_2)
                        + "\n" + getString(R.string.app_link);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip( ClipData.newPlainText(getString(R.string.app_name), copy_story));
                base.shortMessage(getString(R.string.base_copy_done));

            }else{
                // Without a connection nothing is copied and only the network message appears.
                base.longMessage(getResources().getString(R.string.base_net));
            }

        }
    }


    public void reedSound(View view) {
        startActivity(new Intent(NReedActivity.this,ESoundSettingsActivity.class));
    }
}
