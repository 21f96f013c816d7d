/*
 * Shows a screen of social-network buttons whose links are read once from the Firebase Realtime
 * Database node "Applications Links", and opens the chosen link after the user confirms in a
 * dialog. onCreate builds a wait dialog and a confirmation dialog, then loadData fetches the four
 * links while the wait dialog is up. Each button copies its link into base_link and shows the
 * confirmation dialog, whose OK button opens base_link with ACTION_VIEW. An interstitial is loaded
 * only when the shared "Show Ad num" counter is a multiple of five at creation, and back
 * navigation either shows it or advances the counter.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class FSocialMediaActivity extends AppCompatActivity {
    
    private ZipBaseClass base;
    private static final String SOCIAL_ACTIVITY_TAG = "SOCIAL_TAG";
    /**
     * One confirmation dialog serves every button; its OK action reads base_link at click time, so
     * it opens the link chosen most recently.
     */
    private Dialog base_dialog;
    /**
     * Progress dialog shown while loadData waits for the database; touches outside it do not
     * cancel it.
     */
    private Dialog wait_dialog;
    
    /**
     * Null until a load succeeds and again after the ad is shown or a load fails; a load is
     * started only when onCreate saw the counter at a multiple of five.
     */
    private InterstitialAd MyInterstitialAd;
    
    /**
     * Child keys under the FIRE_INFORMATION node, each holding one link that loadData reads.
     */
    public static final String FIRE_KID_FACEBOOK = "Social Facebook";
    private static final String FIRE_KID_TWITTER = "Social Twitter";
    private static final String FIRE_KID_INSTAGRAM = "Social Instagram";
    private static final String FIRE_KID_YOUTUBE = "Social Youtube";
    public static final String FIRE_INFORMATION = "Applications Links";
    
    /**
     * Used until loadData replaces them; base_link holds whichever link the user picked last.
     */
    private String facebook_link = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    private String instagram_link = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    private String twitter_link = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    private String youtube_link = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    private String base_link = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode; onResume and both dialogs' close
        // listeners apply the same flags again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.f_social_media_activity);
        
        Toolbar toolbar = findViewById(R.id.social_toolbar);
        setSupportActionBar(toolbar);
        
        // requireNonNull throws if no action bar was installed; the next line relies on the same
        // action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.settings_social_media));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        base = new ZipBaseClass(getApplicationContext());
        
        wait_dialog = new Dialog(this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);
        // Both dialogs restore immersive mode when they close, whether cancelled or dismissed.
        wait_dialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        wait_dialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        
        base_dialog = new Dialog(this);
        base_dialog.setContentView(R.layout.private_dialog_base);
        base_dialog.setCanceledOnTouchOutside(false);
        base_dialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        base_dialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        
        TextView base_message = base_dialog.findViewById(R.id.dialog_base_message);
        Button base_ok = base_dialog.findViewById(R.id.dialog_base_ok);
        Button base_no = base_dialog.findViewById(R.id.dialog_base_no);
        
        base_message.setText(getString(R.string.dialog_social));
        // Cancels the dialog before starting the viewer, then opens base_link as a URI.
        base_ok.setOnClickListener(v -> {
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(base_link));
            if (base_dialog.isShowing()) {
                base_dialog.cancel();
            }
            startActivity(intent);
            
        });
        // Declining only closes the dialog; base_link keeps the chosen link until another button
        // replaces it.
        base_no.setOnClickListener(v -> {
            if (base_dialog.isShowing()) {
                base_dialog.cancel();
            }
        });
        
        // Starts the link fetch; it completes asynchronously and does not hold up the ad setup
        // below.
        loadData();
        // Get number of showing Ads
        int num_show_ad = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE)
                .getInt("Show Ad num", 1);
        
        // The SDK is initialized and an interstitial loaded only when the counter is a multiple of
        // five, the same test onBackPressed applies. Example: a counter of 10 loads an ad here,
        // while 7 loads none and MyInterstitialAd stays null for this visit.
        if ((num_show_ad % 5) == 0) {
            MobileAds.initialize(this, initializationStatus -> {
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
            });
        }
        
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Get number of showing Ads
        int num_show_ad = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE)
                .getInt("Show Ad num", 1);
        
        // At a multiple of five the ad is shown and the counter is advanced in
        // onAdShowedFullScreenContent; if no ad is ready, nothing on this path advances it.
        // Otherwise the counter is advanced now, e.g. 7 becomes 8.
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
    
    private int getAdMobEUConsentState() {
        // Defaults to 0, which the switch in onCreate treats like 1 and so requests a personalized
        // ad.
        return getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE)
                .getInt("EU Consent", 0);
    }
    
    private void replaceAdsNum() {
        
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE);
        
        // Replace the number of showing Ads
        int num_show_ad = sharedPreferences.getInt("Show Ad num", 0);
        // Starts from 0 when nothing is stored and wraps before 100: a stored 99 becomes 100 and
        // is reset to 1.
        num_show_ad++;
        if (num_show_ad >= 100) {
            num_show_ad = 1;
        }
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", num_show_ad);
        editor.apply();
    }
    
    //******************************************** Interstitial Ads *******************************
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }
    
    private void createPersonalizedInterstitialAd() {
        loadInterstitialAdForOne(new AdRequest.Builder().build());
    }
    
    private void createNonPersonalizedInterstitialAd() {
        loadInterstitialAdForOne(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build());
    }
    
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        
        // Dismissal here loads no replacement, so at most one interstitial is shown per visit to
        // this screen.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(SOCIAL_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }
                            
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }
                            
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                MyInterstitialAd = null;

                                // The counter advances only once the ad is actually on screen,
                                // moving it off the multiple of five, e.g. 5 becomes 6.
                                replaceAdsNum();

                                Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }
                    
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error
                        Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SOCIAL_ACTIVITY_TAG, adError.getMessage());
                        // Leaves the field null so showInterstitialAd only logs.
                        MyInterstitialAd = null;
                    }
                });
    }
    
    public void showInterstitialAd() {
        // Called only from onBackPressed; it logs on every visit where onCreate skipped the load
        // or the load failed.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(FSocialMediaActivity.this);
        } else {
            Log.d(SOCIAL_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }
    //*********************************************************************************************
    
    private void loadData() {
        // Without a connection only a long message is shown, and the links keep their current
        // values.
        if (base.isConnected()) {
            wait_dialog.show();
            // A single-value listener fires once and is then removed, so later database changes do
            // not update the links.
            FirebaseDatabase.getInstance().getReference()
                    .child(FIRE_INFORMATION)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // requireNonNull throws a NullPointerException if any of the four
                                // children has no value.
                                facebook_link = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_FACEBOOK).getValue())
                                        .toString();
                                twitter_link = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_TWITTER).getValue())
                                        .toString();
                                instagram_link = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_INSTAGRAM).getValue())
                                        .toString();
                                youtube_link = Objects.requireNonNull(dataSnapshot.child(FIRE_KID_YOUTUBE).getValue())
                                        .toString();
                                
                            } else {
                                // When the node is missing, the links keep their previous values
                                // and a short toast is shown.
                                Toast.makeText(FSocialMediaActivity.this, R.string.base_data, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            
                            // The wait dialog is closed on both outcomes, which also restores
                            // immersive mode through its listeners.
                            if (wait_dialog.isShowing()) {
                                wait_dialog.cancel();
                            }
                        }
                        
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // Logs the database error and closes the wait dialog; the links keep
                            // their previous values.
                            Log.d(SOCIAL_ACTIVITY_TAG, databaseError.getMessage());
                            if (wait_dialog.isShowing()) {
                                wait_dialog.cancel();
                            }
                        }
                    });
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }
    
    public void socialFacebook(View view) {
        // A connection is required before offering the link; the null branch runs loadData again
        // instead of opening the dialog.
        if (base.isConnected()) {
            if (facebook_link != null) {
                base_link = facebook_link;
                base_dialog.show();
            } else {
                loadData();
            }
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }
    
    public void socialTwitter(View view) {
        // Same flow as the first social button, using its own link.
        if (base.isConnected()) {
            if (twitter_link != null) {
                base_link = twitter_link;
                base_dialog.show();
            } else {
                loadData();
            }
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }
    
    public void socialInstagram(View view) {
        // Same flow as the first social button, using its own link.
        if (base.isConnected()) {
            if (instagram_link != null) {
                base_link = instagram_link;
                base_dialog.show();
            } else {
                loadData();
            }
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }
    
    public void socialYoutube(View view) {
        // Same flow as the first social button, using its own link.
        if (base.isConnected()) {
            if (youtube_link != null) {
                base_link = youtube_link;
                base_dialog.show();
            } else {
                loadData();
            }
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }
    
    public void socialBack(View view) {
        // The on-screen back button shares the counter and interstitial logic of onBackPressed.
        onBackPressed();
    }
    
}
