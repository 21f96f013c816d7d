/*
 * Shows the text of the bundled archives.txt asset on a full-screen page with a toolbar, and
 * serves a banner and sometimes an interstitial ad. When the Mobile Ads SDK finishes initializing,
 * the stored consent value chooses personalized or non-personalized requests. An interstitial is
 * loaded only when the shared "Show Ad num" counter is a multiple of 5. Leaving the screen either
 * shows that interstitial or advances the counter. The counter also advances when the interstitial
 * actually appears, so the five-screen rhythm is kept through the preferences file that the
 * section screens use too.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import java.io.InputStream;
import java.util.Objects;

public class JArchivesActivity extends AppCompatActivity {

    // InterstitialAd
    private InterstitialAd MyInterstitialAd;

    private static final String ARCHIVES_ACTIVITY_TAG = "ARCHIVES_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        // hide the navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.j_archives_activity);
        // set the custom toolbar as the action bar
        setSupportActionBar(findViewById(R.id.archives_toolbar));
        // Enable the home button and change the title
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.main_archives));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // start TextView instance on the archives
        TextView myArchivesTextView = findViewById(R.id.archives_archives);
        // make instance of the archives text file
        InputStream is;
        // try on InputStream and send the text info to the archivesTextView
        try {
            is = getAssets().open("archives.txt");
            // The buffer is sized from available() and filled by a single read; size is the byte
            // count actually read and is only logged.
            byte[] buffer = new byte[is.available()];
            int size = is.read(buffer);
            is.close();
            // Decodes the bytes with the platform default charset.
            String text = new String(buffer);
            myArchivesTextView.setText(text);
            // log the number of bytes read
            Log.d(ARCHIVES_ACTIVITY_TAG, String.valueOf(size));
        } catch (IOException e) {
            // On failure the TextView keeps whatever text the layout gives it, and the ad setup
            // below still runs.
            e.printStackTrace();
        }

        // start the ads
        MobileAds.initialize(this, initializationStatus -> {
            // Runs only after SDK initialization. The counter defaults to 1 here, and 1 % 5 is not
            // 0, so a fresh install gets no interstitial on this screen.
            SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
            int adsNum = sharedPreferences.getInt("Show Ad num", 1);
            int adsConsent = getAdMobEUConsentState();
            // Consent 0 or 1 gives personalized requests, and 2 or 3 gives requests with the npa
            // extra; any other stored value matches no case, so no banner or interstitial is
            // loaded.
            switch (adsConsent) {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    // Example: a counter of 10 preloads an interstitial for the coming back press,
                    // while 7 gives only the banner.
                    if(adsNum % 5 == 0){
                        createPersonalizedInterstitialAd();
                    }
                    break;
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    if(adsNum % 5 == 0){
                        createNonPersonalizedInterstitialAd();
                    }
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the ad decision follows it. On a multiple of 5
        // the counter is left for onAdShowedFullScreenContent to advance; otherwise it is advanced
        // here.
        super.onBackPressed();
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        int adsNum = sharedPreferences.getInt("Show Ad num", 1);
        if(adsNum % 5 == 0){
            // If the interstitial never loaded, nothing advances the counter, so it stays a
            // multiple of 5 and the next screen that reads it requests another interstitial.
            showInterstitialAd();
        } else{
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        // Reapplies the immersive flags so the navigation bar is hidden again whenever this screen
        // comes back to the foreground.
        super.onResume();
        // hide the navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // this method will give the user ads consent state saved in the shared preferences
    private int getAdMobEUConsentState(){
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        // With nothing stored this returns 0, which onCreate treats as the personalized branch.
        return sharedPreferences.getInt("EU Consent", 0);
    }

    // important method to control when to show the ads using sharedPref
    private void replaceAdsNum() {
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        // With nothing stored this default is 0, so the first call writes 1. Example: stored 4
        // becomes 5, and stored 99 becomes 100, which resets to 1, so the stored value stays
        // between 1 and 99.
        int adsNum = sharedPreferences.getInt("Show Ad num", 0) + 1;
        int newNum;
        if (adsNum < 100) {
            newNum = adsNum;
        } else{
            newNum = 1;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", newNum);
        editor.apply();
    }

    // extras for the non-personalized AdMob requests
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The AdMob adapter reads "npa" set to "1" as a request for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedBannerAd(){
        AdView mAdViewLeft = findViewById(R.id.archives_banner);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdViewLeft.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd(){
        AdView mAdViewLeft = findViewById(R.id.archives_banner);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        mAdViewLeft.loadAd(adRequest);
    }

    private void createPersonalizedInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAdForOne(adRequest);
    }

    /**
     * The load is asynchronous and this returns at once, so a back press before the callback fires
     * finds MyInterstitialAd still null.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest){
        // load the InterstitialAd
        InterstitialAd.load(this,getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(ARCHIVES_ACTIVITY_TAG, "Interstitial ad is loaded");

                // callbacks for the full screen ad
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the field means one loaded ad can be shown only once, and
                        // advancing the counter moves it off the multiple of 5.
                        MyInterstitialAd = null;
                        replaceAdsNum();
                        Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The field stays set and the counter is unchanged here, so the counter
                        // remains at its multiple of 5.
                        Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(ARCHIVES_ACTIVITY_TAG, loadAdError.getMessage());
                // Clears the field so showInterstitialAd logs instead of showing anything.
                MyInterstitialAd = null;
            }
        });
    }

    public void showInterstitialAd(){
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(ARCHIVES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * The View parameter lets this serve as a click handler; it goes through onBackPressed so the
     * on-screen button follows the same ad and counter logic as the system back key.
     */
    public void archivesBack(View v){
        onBackPressed();
    }
}
