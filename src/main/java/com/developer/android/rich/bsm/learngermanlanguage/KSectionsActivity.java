/*
 * Lists the titles of one section's subsections as buttons, each opening LSentencesActivity for
 * its own database table. The section name comes from the launching Intent, and "_Archive" is
 * appended to form the table that ZipDataBaseHelper reads. That table yields two lists matched by
 * position: titles label the buttons, and sections name the table each button opens. Ads follow
 * the same counter scheme as the other screens in the shared preferences file. A banner loads
 * after SDK init, and an interstitial is preloaded on a multiple of 5 and shown on back press,
 * with the counter advancing either there or when the ad actually shows.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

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
import java.util.ArrayList;
import java.util.Objects;

public class KSectionsActivity extends AppCompatActivity {


    // InterstitialAd
    private InterstitialAd MyInterstitialAd;

    private static final String SECTIONS_ACTIVITY_TAG = "SECTIONS_TAG";

    // index list strings
    private ArrayList<String> tablesArray;
    // extra string keys
    public static final String EXTRA_SQLITE_TABLE_NAME = "TABLE_NAME";
    /**
     * Key under which the clicked row position is passed to LSentencesActivity.
     */
    public static final String EXTRA_ADS_NUM = "Extra Ads Num";
    // sqLite strings
    public static final String EXTRA_SQLITE_SECTION = "SECTION_NAME";
    public static final String EXTRA_SQLITE_SECTIONS = "sections";
    public static final String EXTRA_SQLITE_TITLES = "titles";
    /**
     * Suffix appended to the incoming section name to form the table name, which
     * KSectionsTwoActivity also uses.
     */
    public static final String EXTRA_SQLITE_ARCHIVE = "_Archive";

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        // hide the navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.k_sections_activity);
        // get the Intent that started this activity
        Intent indexIntent = getIntent();
        // get the string with extras from intent
        Bundle extras = indexIntent.getExtras();
        // requireNonNull throws if the Intent carries no extras. Example: a section extra of "G"
        // gives the table "G_Archive".
        String sectionsTable = Objects.requireNonNull(extras).getString(EXTRA_SQLITE_SECTION)
                + EXTRA_SQLITE_ARCHIVE;
        // start ListView instance
        ListView mListView = findViewById(R.id.sections_list);

        // start dataBase and instances
        ArrayList<String> titlesArray;
        ZipDataBaseHelper db_helper = new ZipDataBaseHelper(getApplicationContext());
        // create the database
        try {
            // An IOException is only printed, and the two queries below still run against whatever
            // database the helper can open.
            db_helper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both lists come from the same table, so their order and length line up row by row for
        // the adapter and the click handler.
        titlesArray = db_helper.getFullData(sectionsTable, EXTRA_SQLITE_TITLES);
        tablesArray = db_helper.getFullData(sectionsTable, EXTRA_SQLITE_SECTIONS);
        // custom adapter to the listView
        MySectionsAdapter myAdapter = new MySectionsAdapter(titlesArray);
        mListView.setAdapter(myAdapter);

        // start the ads
        MobileAds.initialize(this, initializationStatus -> {
            // Runs once the SDK reports initialization; the counter defaults to 1 on this read,
            // which is not a multiple of 5.
            SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
            int adsNum = sharedPreferences.getInt("Show Ad num", 1);
            int adsConsent = getAdMobEUConsentState();
            // Consent 0 or 1 gives personalized ads, and 2 or 3 adds the npa extra; any other
            // value loads neither the banner nor an interstitial.
            switch (adsConsent) {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    // Only preloads the interstitial; it is shown later from onBackPressed, which
                    // reads the same counter.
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
        // The default back handling runs first. At a multiple of 5, onAdShowedFullScreenContent
        // advances the counter instead, so if no ad was loaded the counter stays put and the next
        // screen asks again.
        super.onBackPressed();
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        int adsNum = sharedPreferences.getInt("Show Ad num", 1);
        if(adsNum % 5 == 0){
            showInterstitialAd();
        } else{
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        // Reapplies immersive mode so the navigation bar is hidden again after returning from
        // LSentencesActivity.
        super.onResume();
        // hide the navigation bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // this method will give the user ads consent state saved in the shared preferences
    private int getAdMobEUConsentState(){
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        // Defaults to 0 when no consent has been stored, which selects the personalized branch.
        return sharedPreferences.getInt("EU Consent", 0);
    }

    // important method to control when to show the ads using sharedPref
    private void replaceAdsNum() {
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        // Defaults to 0 here, unlike the reads in onCreate and onBackPressed, so an empty store
        // becomes 1. Values wrap from 99 to 1: 99 + 1 = 100 fails the test and 1 is written.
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
        // "npa" = "1" is the AdMob network extra that marks a request as non-personalized.
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedBannerAd(){
        // The banner view comes from this screen's layout; it is loaded once per onCreate after
        // SDK initialization.
        AdView mAdViewLeft = findViewById(R.id.sections_banner);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdViewLeft.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd(){
        AdView mAdViewLeft = findViewById(R.id.sections_banner);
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
     * Returns before the ad arrives; the result lands in MyInterstitialAd only through the
     * callbacks below.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest){
        // load the InterstitialAd
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(SECTIONS_ACTIVITY_TAG, "Interstitial ad is loaded");

                        // callbacks for the full screen ad
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad shows so the same ad cannot be shown
                                // twice; the counter then moves past the multiple of 5 that
                                // triggered it.
                                MyInterstitialAd = null;
                                replaceAdsNum();
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Leaves both the field and the counter untouched.
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SECTIONS_ACTIVITY_TAG, loadAdError.getMessage());
                        // Clearing the field makes a later back press log "not ready" instead of
                        // showing anything.
                        MyInterstitialAd = null;
                    }
                });
    }


    public void showInterstitialAd(){
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(SECTIONS_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Takes a View so it can be used as a click handler, and delegates to onBackPressed so the
     * on-screen button also runs the ad and counter logic.
     */
    public void sectionsBack(View v){
        onBackPressed();
    }

    // Adapted class to listView
    private class MySectionsAdapter extends BaseAdapter {

        // Start ArrayList<String> to get all the strings
        private final ArrayList<String> array_titles;

        @SuppressWarnings("SameParameterValue")
        MySectionsAdapter(ArrayList<String> array){
            array_titles = array;
        }

        @Override
        public int getCount() {
            return array_titles.size();
        }

        @Override
        public Object getItem(int i) {
            return array_titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            @SuppressLint("InflateParams")
            View myView = getLayoutInflater().inflate(R.layout.private_design_section, null);

            Button custom_button = myView.findViewById(R.id.design_section_button);
            custom_button.setText(array_titles.get(i));
            // The lambda captures the final position i, so each button opens the table at its own
            // row.
            custom_button.setOnClickListener(view1 -> {
                Intent sentencesIntent = new Intent(getApplicationContext(), LSentencesActivity.class);
                sentencesIntent.putExtra(EXTRA_SQLITE_TABLE_NAME, tablesArray.get(i));
                // Passes the row position under EXTRA_ADS_NUM for LSentencesActivity to read.
                sentencesIntent.putExtra(EXTRA_ADS_NUM, i);
                startActivity(sentencesIntent);
            });

            return myView;
        }
    }
}
