package com.developer.android.rich.bsm.learngermanlanguage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * After choose one of the sections, a list of all sentences will be represented by the {@link MyAdapter} class.
 * It shows each sentence in the German and Arabic languages with the ability to share or copy the text.
 * There is a button to listen to all the sentences at once.
 */
public class LSentencesActivity extends AppCompatActivity {

    /**
     * Log tag shared by every log line in this activity, including the interstitial ad callbacks.
     */
    private static final String SENTENCES_ACTIVITY_TAG = "SENTENCES_TAG"; // A tag for use with the @Log methods
    /**
     * Preference key in the "LearnGermanFirst" file. It reads true until the advice dialog has
     * been shown once, then false for good.
     */
    private static final String DATABASE_TEXT_DIALOG = "First_Text_Dialog"; // A string for use with the @SharedPreferences for the private dialog

    public static final String EXTRA_SQLITE_GERMAN = "german"; // A column name used with the @ZipDataBaseHelper to get the German list
    public static final String EXTRA_SQLITE_ARAB = "arab"; // A column name used with the @ZipDataBaseHelper to get the Arab list

    /**
     * Kept as a field because sentencesSpeech joins this same list into one text, in database
     * order.
     */
    private ArrayList<String> german_array; // An array of all German string to play it at once if the listen button is clicked

    private TextToSpeech speech; // An object of @TextToSpeech to set the German language and speed it.

    /**
     * Created in onCreate before any TextToSpeech is built, so the init callbacks in onCreate and
     * onResume can use it when init fails.
     */
    private ZipBaseClass base; // An object of @ZipBaseClass used to show a @Toast for the error that may return from @TextToSpeech when to create the Object

    // Ads
    private InterstitialAd MyInterstitialAd;
    /**
     * Read from the "Extra Ads Num" extra. The back press shows an interstitial only when this
     * value is a multiple of 5, for example 0, 5 or 10.
     */
    private int ads_num = 1;
    // End Ads


    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read with requireNonNull, so starting this activity without extras
        // throws at once.
        super.onCreate(savedInstanceState);

        //Hide navigation bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.l_sentences_activity);

        //Get the sections database name from the intent
        String database_table = Objects.requireNonNull(getIntent().getExtras()).getString("TABLE_NAME");

        // Ads
        ads_num = Objects.requireNonNull(getIntent().getExtras()).getInt("Extra Ads Num");
        // End Ads

        // If this is the first open show a dialog with advice to let the user set the sound.
        SharedPreferences shared_notice = getSharedPreferences("LearnGermanFirst", MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install always sees the dialog once.
        boolean dialog_notice = shared_notice.getBoolean(DATABASE_TEXT_DIALOG, true);
        if (dialog_notice) {
            // Custom dialog with private layout
            final Dialog dialog_private = new Dialog(LSentencesActivity.this);
            dialog_private.setContentView(R.layout.private_dialog_notice);
            dialog_private.setCanceledOnTouchOutside(false);
            // Cancel and dismiss both reapply the immersive flags, because showing a Dialog can
            // bring back the navigation bar.
            dialog_private.setOnCancelListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
            dialog_private.setOnDismissListener(dialogInterface -> getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
            TextView title_notice      = dialog_private.findViewById(R.id.dialog_notice_title);
            TextView text_notice       = dialog_private.findViewById(R.id.dialog_notice_message);
            Button button_notice       = dialog_private.findViewById(R.id.dialog_notice_button);
            title_notice.setText(R.string.base_notice);
            text_notice.setText(R.string.dialog_text_advice);
            button_notice.setText(R.string.base_done);
            // Calling cancel() also triggers the dismiss listener, so the flags are reapplied on
            // every way of closing the dialog.
            button_notice.setOnClickListener(view -> dialog_private.cancel());
            dialog_private.show();
            // Editor to change the status of  @SharedPreferences
            SharedPreferences.Editor editor = shared_notice.edit();
            // The flag is cleared as soon as the dialog is shown, not when it is closed. If the
            // activity dies while the dialog is open, it still won't appear again.
            editor.putBoolean(DATABASE_TEXT_DIALOG, false);
            editor.apply();
        } // End Dialog with advice

        //Cast the list to create the @Adapter to set the views on it
        ListView sentences_list = findViewById(R.id.sentences_list);

        //Create the Toast object
        base = new ZipBaseClass(getApplicationContext());

        //Set the TextToSpeech to play the German text
        speech = new TextToSpeech(getApplicationContext(), status -> {
            // TTS init is asynchronous. The language is set only from this callback, so speak()
            // calls made before it runs use the engine's default language.
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(Locale.GERMAN);
            }
            else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        //Get the saved value of the speed and set the TextToSpeech to it.
        SharedPreferences shared_db = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        // The default of 0.8 applies until the sound settings screen saves "Speech_Speed" to
        // "LearnGermanDatabase".
        float speed = shared_db.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(speed);

        // Create the DatabaseHelper object
        ZipDataBaseHelper data_manager = new ZipDataBaseHelper(getApplicationContext());
        // Get from the new database the specific Arabic and German values for the selected section to sent it to the @MyAdapter with the ListView
        german_array = data_manager.getData(database_table, EXTRA_SQLITE_GERMAN);
        // The adapter assumes both columns return lists of the same length in the same row order.
        // A shorter Arabic list throws in getView.
        ArrayList<String> arab_array = data_manager.getData(database_table, EXTRA_SQLITE_ARAB);

        // Set the data list to the @ListView
        MyAdapter adapter = new MyAdapter(german_array, arab_array);
        sentences_list.setAdapter(adapter);

        // Ads
        MobileAds.initialize(this, initializationStatus -> {
            // 0 and 1 load personalized ads, 2 and 3 load non-personalized ads
            switch (getAdMobEUConsentState()) {
                // Consent values 0 and 1, and a missing key, which reads as 0, load personalized
                // ads. Any value outside 0 to 3 loads no ads at all.
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;
                // Values 2 and 3 send "npa" = "1" through the AdMob extras so the request is
                // non-personalized.
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;
            }
        });
        // End Ads

    }// End onCreate ----------------------------------------------------------------------------


    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first and finishes the activity. Stopping the speech and
        // showing the ad both happen while the activity is finishing.
        super.onBackPressed();

        // If uses the back button while the TextToSpeech are running, the method stops speaking.
        if (speech.isSpeaking()) {
            speech.stop();
        }

        // Ads
        if (ads_num % 5 == 0) {
            // This shows only if an interstitial has already loaded. Otherwise showInterstitialAd
            // just logs.
            showInterstitialAd();
        }
    }// End onBackPressed


    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so a second engine is created on first start
        // and replaces the one from onCreate, which is shut down first. The speed is read again
        // here so a value changed in ESoundSettingsActivity takes effect on return.
        super.onResume();

        //Hide navigation bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        //Set the TextToSpeech to play the German text
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            // This callback reads the speech field, which by then points to the engine created in
            // this method.
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(Locale.GERMAN);
            }
            else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        //Get the saved value of the speed and set the TextToSpeech to it.
        SharedPreferences shared_db = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        float speed = shared_db.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(speed);
    }// End onResume


    @Override
    protected void onStop() {
        // Only stops the speech. The engine is shut down when onResume replaces it or at onDestroy.
        super.onStop();

        // If use close the app before the TextToSpeech stops speaking, the method stops speaking.
        if (speech.isSpeaking()) {
            speech.stop();
        }

    }// End onStop


    @Override
    protected void onDestroy() {
        super.onDestroy();
        speech.shutdown();
    }


    // Ads
    private int getAdMobEUConsentState() {
        SharedPreferences shared_db = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        // Returns 0 when the key is missing, which the callers treat as personalized.
        return shared_db.getInt("EU Consent", 0);
    }
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // "npa" = "1" is the AdMob network extra that requests non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }
    private void createPersonalizedBannerAd() {
        AdView adView = findViewById(R.id.sentences_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    private void createNonPersonalizedBannerAd() {
        Bundle extras = getBundleAds();
        AdView adView = findViewById(R.id.sentences_banner);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }
    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }
    private void createNonPersonalizedInterstitialAd() {
        Bundle extras = getBundleAds();
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        loadInterstitialAd(adRequest);
    }
    private void loadInterstitialAd(AdRequest adRequest) {
        // This is asynchronous. MyInterstitialAd stays null until onAdLoaded runs, so an early
        // showInterstitialAd only logs.
        InterstitialAd.load(this,getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SENTENCES_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // After a dismissal the next interstitial is loaded under the
                                // current consent value. Values outside 0 to 3 load nothing.
                                switch (getAdMobEUConsentState()){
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
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                MyInterstitialAd = null;
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SENTENCES_ACTIVITY_TAG, loadAdError.getMessage());
                        // A failed load leaves no ad and starts no retry. Only a later dismissal
                        // or a new activity loads again.
                        MyInterstitialAd = null;
                    }
                });
    }
    /**
     * A no-op apart from logging when no ad is loaded, so callers need no null check.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Custom adapter extends @BaseAdapter will send the list of all sentences read and translation to the list.
     */
    class MyAdapter extends BaseAdapter {

        /**
         * Two arrays list that carry the item loaded from the design xml.
         */
        private final ArrayList<String> array_german;
        private final ArrayList<String> array_arab;

        /**
         * The constructor to send the items to the adapter to load them in the list and view
         * them to the user as an array list from the {@link ZipDataBaseHelper} Object.
         * @param german_array a list that consists of all German sentences
         * @param arab_array a list that consists of all Arabic sentences
         */
        MyAdapter(ArrayList<String> german_array, ArrayList<String> arab_array) {
            this.array_german = german_array;
            this.array_arab = arab_array;
        }

        @Override
        public int getCount() {
            // The row count comes from the German list only. The Arabic list must be at least as
            // long.
            return array_german.size();
        }

        @Override
        public Object getItem(int position) {
            return array_german.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Show the item to the user with its speech, share and copy buttons.
         */
        @SuppressLint("ResourceType") @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row gets
            // fresh listeners bound to its own position.
            View v = getLayoutInflater().inflate(R.layout.private_design_sentences,  null);
            TextView text_german = v.findViewById(R.id.design_sentences_german);
            TextView text_arab = v.findViewById(R.id.design_sentences_arab);

            text_german.setText(array_german.get(position));
            text_arab.setText(array_arab.get(position));

            FrameLayout speech_button = v.findViewById(R.id.design_sentences_speech);
            FrameLayout share_button = v.findViewById(R.id.design_sentences_share);
            FrameLayout coppy_button = v.findViewById(R.id.design_sentences_copy);

            // Click the speech icon to restart the TextToSpeech
            speech_button.setOnClickListener(view -> {
                // Stop the TextToSpeech if it running
                if (speech.isSpeaking()) {
                    speech.stop();
                }
                // Start reading the text from the start
                String text = array_german.get(position);
                // QUEUE_FLUSH already drops pending speech. The stop() above also halts the
                // current utterance.
                speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "gr");

            });
            // Click the German word to restart the TextToSpeech
            text_german.setOnClickListener(view -> {
                // Stop the TextToSpeech if it running
                if (speech.isSpeaking()) {
                    speech.stop();
                }
                // Start reading the text from the start
                String text = array_german.get(position);
                speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "gr");
            });

            // Set up the method of if the share button are clicked.
            share_button.setOnClickListener(view -> {
                // If internet connection is open or not
                if (base.isConnected()) {

                    // Ads
                    showInterstitialAd();
                    // End Ads

                    // The text will be shared is the translation of the clicked item.
                    String share_text = array_german.get(position) + "\n" + array_arab.get(position) + "\n"
                            + "\n" + getString(R.string.base_divider) + "\n" + getString(R.string.main_share_text_1) + "\n" + getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);
                    // An object of the @Intent to set the sharing action
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, share_text);
                    // Set up the share feature
                    startActivity(Intent.createChooser(share, getString(R.string.main_share_by)));
                }
                // If no internet connection exists, a toast message will be shown.
                else {
                    base.longMessage(getString(R.string.base_net));
                }
            });

            // Set up the method of if the coppy button are clicked.
            coppy_button.setOnClickListener(view -> {
                // If internet connection is open or not
                if (base.isConnected()) {

                    // Ads
                    showInterstitialAd();
                    // End Ads

                    // The text will be coppied is the translation of the clicked item.
                    String share_text = array_german.get(position) + "\n" + array_arab.get(position) + "\n"
                            + "\n" + getString(R.string.base_divider) + "\n" + getString(R.string.main_share_text_1) + "\n" + getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);
                    // Put the text on the clipboard
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText(getString(R.string.app_name), share_text);
                    clipboard.setPrimaryClip(data);
                    // Confirm the copy
                    base.shortMessage(getString(R.string.base_copy_done));
                }
                // If no internet connection exists, a toast message will be shown.
                else {
                    base.longMessage(getString(R.string.base_net));
                }
            });


            return v;
        }
    }// End MyAdapter behaviour --------------------------------------------------------------------


    /**
     * Is save the all text in one and send it to the TextToSpeech thread.
     * @param word_list is the list carries all the text in the app reading order.
     * @return a string of all the text.
     */
    public static String convertArrayToString(ArrayList<String> word_list) {
        // An empty list gives "" with no trailing newline to delete.
        String result="";
        if (word_list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String s : word_list) {
                sb.append(s).append("\n");
            }
            // Removes only the newline after the last item. For example ["a","b"] gives "a\nb".
            sb.deleteCharAt(sb.length() - 1); // Deletes the last one character
            result = sb.toString();
        }
        return result;
    }


    /**
     * Play the TextToSpeech for all list item.
     * @param view an object for the clicked button.
     */
    public void sentencesSpeech(View view) {
        // All sentences are read as one utterance with QUEUE_FLUSH, so a later tap on a single row
        // replaces it.
        String text = convertArrayToString(german_array);
        if (speech.isSpeaking()) {
            speech.stop();
        }
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "gr");
    } // End sentencesSpeech


    /**
     * Starts the {@link ESoundSettingsActivity} Activity.
     * This Activity is activated by click the settings icon.
     * @param view is an Object of the @Button.
     */
    public void sentencesSoundSettings(View view) {
        Intent speech_intent = new Intent(this, ESoundSettingsActivity.class);
        startActivity(speech_intent);
    }// End sentencesSoundSettings


    /**
     * Starts the back method.
     * @param view is an Object of the @Button.
     */
    public void sentencesBack(View view) {
        // Goes through onBackPressed so the speech stop and the ad check run the same as with the
        // system back key.
        onBackPressed();
    }// End sentencesBack


} // End activity
