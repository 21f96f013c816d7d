package com.developer.android.rich.bsm.learngermanlanguage;

import android.annotation.SuppressLint;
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

/**
 * After choosing one of the sections, a list of all titles will be represented by the {@link MyStoryAdapter} class.
 */
public class MSectionsDoubleActivity extends AppCompatActivity {

    private static final String SECTIONS_DOUBLE_ACTIVITY_TAG = "SECTIONS_DOUBLE_TAG"; // A tag for use with @Log methods
    /**
     * Carries the Arabic title of the tapped row to NReedActivity.
     */
    public static final String DOUBLE_EXTRA_TITLE = "DOUBLE_EXTRA_TITLE"; // An extra key to use with the @Intent that used in the {@link NReedActivity} Activity

    public static final String DOUBLE_SQLITE_TITLES_GR = "titles_gr"; // An extra key used in the @ZipDataBaseHelper to select the column name for the German string
    public static final String DOUBLE_SQLITE_TITLES_AR = "titles_ar"; // An extra key used in the @ZipDataBaseHelper to select the column name for the Arabic string

    /**
     * Read once in onCreate and used both as the table name and as the "SECTION_NAME" extra passed
     * on to NReedActivity.
     */
    private String sectionName; // A section name is a variable gets from the intent.

    // Ads
    private InterstitialAd MyInterstitialAd;
    // End Ads


    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide navigation bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.m_sections_double_activity);

        //Get the sections database name from the intent
        sectionName = Objects.requireNonNull(getIntent().getExtras()).getString("SECTION_NAME");

        //Cast the list to create the @MyStoryAdapter to set the views on it
        final ListView sections_double_list = findViewById(R.id.sections_double_list);

        // Create the DatabaseHelper object
        ZipDataBaseHelper story_data_helper = new ZipDataBaseHelper(getApplicationContext());
        // An IOException is only printed. The getData calls below still run against whatever
        // database is present.
        try {
            story_data_helper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Get from the new database the Arabic and German titles for the selected section to sent it to the @MyStoryAdapter with the ListView

        ArrayList<String> titles_ar_array = story_data_helper.getData(sectionName, DOUBLE_SQLITE_TITLES_AR);
        // MyStoryAdapter counts rows from the Arabic list, so the German list must be at least as
        // long.
        ArrayList<String> titles_gr_array = story_data_helper.getData(sectionName, DOUBLE_SQLITE_TITLES_GR);

        // Set the data list to the @ListView
        MyStoryAdapter adapter = new MyStoryAdapter(titles_ar_array, titles_gr_array);
        sections_double_list.setAdapter(adapter);

        // Ads
        MobileAds.initialize(this, initializationStatus -> {
            // The counter is read only when MobileAds has initialized. An interstitial is loaded
            // only on multiples of 5, for example 5, 10 or 95.
            int show_ad_num = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("Show Ad num", 1);
            // 0 and 1 load personalized ads, 2 and 3 load non-personalized ads
            switch (getAdMobEUConsentState()){
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    // every fifth time
                    if (show_ad_num % 5 == 0) {
                        createPersonalizedInterstitialAd();
                    }
                    break;
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    // every fifth time
                    if (show_ad_num % 5 == 0) {
                        createNonPersonalizedInterstitialAd();
                    }
                    break;
            }
        });
        // End Ads

    }// End onCreate ----------------------------------------------------------------------------


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Ads
        if (getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("Show Ad num", 1) % 5 == 0) {
            showInterstitialAd();
        }
        else {
            // Advances the counter on every back press that does not show an ad. After an ad is
            // shown, onAdShowedFullScreenContent advances it instead.
            replaceAdsNum();
        }
        // End Ads
    }// End onBackPressed


    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        //Hide navigation bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }// End onResume


    // Ads
    private int getAdMobEUConsentState() {
        SharedPreferences shared_db = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        return shared_db.getInt("EU Consent", 0);
    }
    private void replaceAdsNum() {
        SharedPreferences shared_db = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        // The default here is 0, while the readers above default to 1, so the first write stores
        // 1.
        int ads_num = shared_db.getInt("Show Ad num", 0);
        ads_num = ads_num + 1;
        // The counter wraps from 99 back to 1. The multiples of 5 in its range are 5, 10, 15 and
        // so on up to 95.
        if (ads_num >= 100) {
            ads_num = 1;
        }
        SharedPreferences.Editor editor = shared_db.edit();
        editor.putInt("Show Ad num", ads_num);
        editor.apply();
    }
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
    private void createPersonalizedBannerAd() {
        AdView adView = findViewById(R.id.sections_double_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    private void createNonPersonalizedBannerAd() {
        Bundle extras = getBundleAds();
        AdView adView = findViewById(R.id.sections_double_banner);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }
    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAdForOne(adRequest);
    }
    private void createNonPersonalizedInterstitialAd() {
        Bundle extras = getBundleAds();
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        loadInterstitialAdForOne(adRequest);
    }
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        InterstitialAd.load(this,getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            // Unlike LSentencesActivity, no new ad is loaded after a dismissal.
                            // The next ad loads only when this activity is created again.
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                MyInterstitialAd = null;
                                // Advances the counter once per shown ad, so the next back press
                                // doesn't show another ad at the same count.
                                replaceAdsNum();
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Custom adapter extends @BaseAdapter will send list of all titles to the list.
     */
    private class MyStoryAdapter extends BaseAdapter {

        /**
         * Two arrays carry the data to display for each item.
         */
        private final ArrayList<String> array_titles_ar;
        private final ArrayList<String> array_titles_gr;

        /**
         * Constructor the send the Arabic and German titles from the {@link ZipDataBaseHelper} Object.
         * @param titlesAr take the Arabic description text of items read.
         * @param titlesGr take the German description text of items read.
         */
        MyStoryAdapter(ArrayList<String> titlesAr, ArrayList<String> titlesGr) {
            this.array_titles_ar = titlesAr;
            this.array_titles_gr = titlesGr;
        }

        @Override
        public int getCount() {
            // The row count comes from the Arabic list only.
            return array_titles_ar.size();
        }

        @Override
        public Object getItem(int position) {
            return array_titles_ar.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.private_design_section_double, null);
            Button button = v.findViewById(R.id.design_section_double_button);
            // Set up two text as a German and Arabic for each section.
            button.setText(array_titles_gr.get(position) + "\n" + array_titles_ar.get(position));

            // Set the clicked action that will open the {@link NReedActivity} Activity.
            button.setOnClickListener(view -> {
                Intent next_intent = new Intent(getApplicationContext(), NReedActivity.class);
                next_intent.putExtra(DOUBLE_EXTRA_TITLE, array_titles_ar.get(position));
                next_intent.putExtra("SECTION_NAME", sectionName);
                // The row position is passed as the ads counter. LSentencesActivity shows its
                // interstitial on back press when this value is a multiple of 5, for example rows
                // 0, 5 and 10.
                next_intent.putExtra("Extra Ads Num", position);
                startActivity(next_intent);
            });
            return v;
        }
    }// End list behaviour class MyStoryAdapter ----------------------------------------------------


    /**
     * Start the back method.
     * @param view is an Object of the @Button.
     */
    public void sectionsDoubleBack(View view) {
        onBackPressed();
    } // End sectionsDoubleBack


} // End Main Activity class -------------------------------------------------------------------------
