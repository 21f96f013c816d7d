/*
 * Lets the user pick one of five text-to-speech rates, stores the choice in the
 * "LearnGermanDatabase" preferences and speaks a German test phrase at that rate, while also
 * loading banner and interstitial ads. onCreate binds the five rate buttons, then
 * loadSoundSettings highlights the button for the stored rate and builds a TextToSpeech engine
 * with it. Each rate button calls setSpeed, which stops and shuts down the current engine, saves
 * the new rate and runs loadSoundSettings again, then tries to show an interstitial. Ads are
 * requested after MobileAds reports it is initialized, with the request kind chosen from the
 * stored "EU Consent" value. A shared "Show Ad num" counter decides on back navigation whether the
 * interstitial is shown.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

import java.util.Locale;
import java.util.Objects;

public class ESoundSettingsActivity extends AppCompatActivity {
    
    /**
     * Created in onCreate from the application context; used here only to show a short message
     * when the speech engine fails to start.
     */
    private ZipBaseClass base;
    private static final String SOUND_ACTIVITY_TAG = "SOUND_TAG";
    
    /**
     * Most recently loaded interstitial; null until a load succeeds, after a load fails and once
     * the ad has been shown, so showInterstitialAd must check it before use.
     */
    private InterstitialAd MyInterstitialAd;
    
    /**
     * Preference key for the speech rate; setSpeed writes it and loadSoundSettings reads it twice.
     */
    public static final String DATABASE_SPEECH_SPEED = "Speech_Speed";
    /**
     * The five selectable rates passed to setSpeechRate, where 1.0 is the engine's normal rate;
     * 0.8 (speed) is also the default when no rate is stored yet.
     */
    private final float verySpeed = 1.0f;
    private final float speed = 0.8f;
    private final float normal = 0.6f;
    private final float slow = 0.4f;
    private final float verySlow = 0.2f;
    private Button button_very_speed;
    private Button button_speed;
    private Button button_normal;
    private Button button_slow;
    private Button button_very_slow;
    private TextView txt_test;
    /**
     * Current engine; loadSoundSettings replaces it on every call, so other methods read the field
     * each time rather than keeping a reference.
     */
    private TextToSpeech speech;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode; onResume applies the same flags again
        // so the mode is restored whenever the activity returns to the front.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.e_sound_settings_activity);
        
        Toolbar toolbar = findViewById(R.id.sound_toolbar);
        setSupportActionBar(toolbar);
        
        // requireNonNull throws at once if setSupportActionBar did not install an action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.settings_sound));
        
        button_very_speed = findViewById(R.id.sound_very_speed);
        button_speed = findViewById(R.id.sound_speed);
        button_normal = findViewById(R.id.sound_normal);
        button_slow = findViewById(R.id.sound_slow);
        button_very_slow = findViewById(R.id.sound_very_slow);
        txt_test = findViewById(R.id.sound_test);
        
        // base must exist before loadSoundSettings, whose engine callback may call
        // base.shortMessage.
        base = new ZipBaseClass(getApplicationContext());
        // Must run after the five buttons are found, since it sets their backgrounds.
        loadSoundSettings();
        
        // Ads are requested only once the SDK reports initialization finished. Consent values 0
        // and 1 load a personalized banner and interstitial, 2 and 3 the non-personalized ones,
        // and any other value loads no ads.
        MobileAds.initialize(this, initializationStatus -> {
            int adMobEUConsentState = getAdMobEUConsentState();
            
            switch (adMobEUConsentState) {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        
        // Opens the system text-to-speech settings screen through its action string, with NEW_TASK
        // so it starts in its own task; the home arrow goes through onBackPressed to get the same
        // ad handling.
        if (item.getItemId() == R.id.menu_main_settings) {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        
        // Returns true for every item, including ones not handled above.
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        // Stops any test phrase still playing as the activity leaves.
        if (speech.isSpeaking()) {
            speech.stop();
        }
        
        // Get number of showing Ads
        int num_show_ad = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE)
                .getInt("Show Ad num", 1);
        
        // Shows the interstitial when the counter is a multiple of five, otherwise advances it.
        // Example: a stored 4 is advanced to 5, and the next back press shows the ad. This path
        // does not advance the counter itself.
        if ((num_show_ad % 5) == 0) {
            showInterstitialAd();
        } else {
            replaceAdsNum();
        }
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Silences speech once the activity is no longer visible; the engine itself is kept until
        // onDestroy.
        if (speech.isSpeaking()) {
            speech.stop();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine made by the last loadSoundSettings call; earlier engines were
        // already shut down in setSpeed.
        speech.shutdown();
    }
    
    private int getAdMobEUConsentState() {
        // Defaults to 0, which both switch statements treat like 1, so a missing value leads to
        // personalized requests.
        return getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE)
                .getInt("EU Consent", 0);
    }
    
    private void replaceAdsNum() {
        
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        
        // Replace the number of showing Ads
        int num_show_ad = sharedPreferences.getInt("Show Ad num", 0);
        // The counter starts from 0 here when none is stored, while onBackPressed reads it with
        // default 1. It wraps so it never reaches 100: a stored 99 becomes 100 and is reset to 1.
        num_show_ad++;
        if (num_show_ad >= 100) {
            num_show_ad = 1;
        }
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", num_show_ad);
        // apply writes to disk asynchronously, but the next read from these preferences already
        // sees the new value.
        editor.apply();
    }
    
    //********************************************* Banner Ad *************************************
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads; both
        // non-personalized builders attach this bundle.
        extras.putString("npa", "1");
        return extras;
    }
    
    private void createPersonalizedBannerAd() {
        AdView myBannerAdsView = findViewById(R.id.sound_banner);
        // Plain request with no extras, used for consent values 0 and 1.
        AdRequest request = new AdRequest.Builder().build();
        myBannerAdsView.loadAd(request);
    }
    
    private void createNonPersonalizedBannerAd() {
        AdView myBannerAdsView = findViewById(R.id.sound_banner);
        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        myBannerAdsView.loadAd(request);
    }
    //*********************************************************************************************
    
    //******************************************** Interstitial Ads *******************************
    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }
    
    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAd(adRequest);
    }
    
    private void loadInterstitialAd(AdRequest adRequest) {
        
        // Loads asynchronously with the ad unit id from resources; the result lands in
        // MyInterstitialAd, so showInterstitialAd only logs until it arrives.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SOUND_ACTIVITY_TAG, "Interstitial ad is loaded");
                        // Each loaded ad gets these callbacks, so every ad shown from here
                        // triggers a replacement load once dismissed.
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                
                                // After dismissal a new interstitial is loaded with the same
                                // consent rule as onCreate, so a later showInterstitialAd has an
                                // ad again once that load completes.
                                int adMobEUConsentState = getAdMobEUConsentState();
                                
                                switch (adMobEUConsentState) {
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
                                Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }
                            
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                MyInterstitialAd = null;
                                Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }
                    
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error
                        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SOUND_ACTIVITY_TAG, adError.getMessage());
                        // Leaves the field null so showInterstitialAd logs instead of showing.
                        MyInterstitialAd = null;
                    }
                });
    }
    
    public void showInterstitialAd() {
        // Called on back navigation and after every rate change; when no ad is loaded it only
        // logs.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(ESoundSettingsActivity.this);
        } else {
            Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }
    //*********************************************************************************************
    
    private void loadSoundSettings() {
        //Read Database
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        // Defaults to 0.8. Exact float equality below matches values that setSpeed stored, since
        // those are these same constants; a stored value matching none of them leaves every button
        // background as it was.
        float speed_voice = sharedPreferences.getFloat(DATABASE_SPEECH_SPEED, speed);
        
        if (speed_voice == verySpeed) {
            // design_button_two marks the selected rate and design_button_one the rest; each
            // branch sets all five so the previous highlight is cleared.
            button_very_speed.setBackgroundResource(R.drawable.design_button_two);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);
            
        } else if (speed_voice == speed) {
            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_two);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);
            
        } else if (speed_voice == normal) {
            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_two);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);
            
        } else if (speed_voice == slow) {
            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_two);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);
            
        } else if (speed_voice == verySlow) {
            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_two);
        }
        
        // A new engine is created on every call, including each setSpeed, which shuts the previous
        // one down first.
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(Locale.GERMAN);
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
            
        });
        // The rate is applied right after construction, before the init callback runs, and read
        // back from preferences, so it equals the value setSpeed just saved.
        speech.setSpeechRate(getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE)
                .getFloat(DATABASE_SPEECH_SPEED, speed));
    }
    
    private void setSpeed(float speed_voice) {
        // The current engine is stopped and shut down before loadSoundSettings replaces the field,
        // so only one engine stays in use.
        if (speech.isSpeaking()) {
            speech.stop();
        }
        speech.shutdown();
        //Save Database
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The rate must be saved before loadSoundSettings runs, since both the highlight and the
        // engine rate are read back from preferences.
        editor.putFloat(DATABASE_SPEECH_SPEED, speed_voice);
        editor.apply();
        
        loadSoundSettings();
    }
    
    public void soundVerySpeed(View view) {
        // Each rate button saves its constant, rebuilds the engine and then tries to show an
        // interstitial, regardless of the back-press counter.
        setSpeed(verySpeed);
        showInterstitialAd();
    }
    
    public void soundSpeed(View view) {
        setSpeed(speed);
        showInterstitialAd();
    }
    
    public void soundNormal(View view) {
        setSpeed(normal);
        showInterstitialAd();
    }
    
    public void soundSlow(View view) {
        setSpeed(slow);
        showInterstitialAd();
    }
    
    public void soundVerySlow(View view) {
        setSpeed(verySlow);
        showInterstitialAd();
    }
    
    public void soundAdvancedSettings(View view) {
        // Same system text-to-speech settings intent as the menu item.
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    public void soundSpeech(View view) {
        // Stops the current phrase first; QUEUE_FLUSH below also drops anything still queued.
        if (speech.isSpeaking()) {
            speech.stop();
        }
        String message = txt_test.getText().toString();
        // Speaks the test text with no parameter bundle and the utterance id "gr", at the rate and
        // language set on the current engine.
        speech.speak(message, TextToSpeech.QUEUE_FLUSH, null, "gr");
    }
    
    public void soundBack(View view) {
        // The on-screen back button shares the speech stop and ad logic of onBackPressed.
        onBackPressed();
    }
    
}
