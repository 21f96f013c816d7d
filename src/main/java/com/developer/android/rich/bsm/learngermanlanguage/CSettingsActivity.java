/*
 * Runs the app's settings screen. It opens the sub-settings screens, shows yes/no dialogs that
 * lead to the Play Store, a privacy page or a prefilled email, and shows an interstitial ad on
 * some exits. A counter stored in shared preferences under "Show Ad num" controls the ad: onCreate
 * loads an ad only when the counter is a multiple of 5, onBackPressed then shows it, and the
 * counter advances either on a plain exit or once the ad has appeared. The stored consent value
 * chooses between a personalized and a non-personalized ad request. The email and privacy actions
 * read their target address once from the Firebase Realtime Database under "Applications Links",
 * with the shared wait dialog on screen until the read answers.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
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

/**
 * Each screen action that needs the network first checks base.isConnected(). Without a connection
 * it shows the base_net message and opens nothing. Every dialog's cancel and dismiss listener, and
 * onResume, set immersive sticky mode again with the navigation bar hidden.
 */
public class CSettingsActivity extends AppCompatActivity {
    /**
     * Log tag shared by the ad callbacks and the database callbacks.
     */
    private static final String SETTINGS_ACTIVITY_TAG = "SETTINGS_ACTIVITY";

    /**
     * Holds the loaded interstitial. It is null before a load finishes, after a failed load, and
     * right after the ad has been shown, so a shown ad is not offered again.
     */
    private InterstitialAd MyInterstitialAd;
    /**
     * Helper built in onCreate from the application context. This activity uses it only for
     * isConnected checks and shortMessage notices.
     */
    ZipBaseClass base;
    /**
     * Shared wait dialog shown while a Firebase read is pending, and each read callback cancels it
     * if it is still showing. It is created once in onCreate, so the click handlers depend on
     * onCreate having run first.
     */
    Dialog wait;

    /**
     * Child key under "Applications Links" whose value is the email address used by the order,
     * feedback and mercy emails. It is public, so other classes can use the same key.
     */
    public static final String FIRE_KID_MAIL = "Developer Mail";
    /**
     * Child key whose value is the privacy page address that settingsPrivacy opens.
     */
    private static final String FIRE_KID_PRIVACY = "Developer Privacy";

    /**
     * Sets immersive mode, inflates the layout and wires the toolbar with an up button. It then
     * builds the helper and the wait dialog, and finally decides whether to preload an ad for this
     * visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
         setContentView(R.layout.c_settings_activity);

        Toolbar settings_toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(settings_toolbar);

        ActionBar toolbar = getSupportActionBar();
        // requireNonNull fails at once if no action bar was installed, and the next line relies on
        // the same action bar.
        Objects.requireNonNull(toolbar).setTitle(getString(R.string.main_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        base = new ZipBaseClass(getApplicationContext());

        // The wait dialog cannot be closed by a tap outside it. Whether it is cancelled or
        // dismissed, it returns the window to immersive mode.
        wait = new Dialog(this);
        wait.setContentView(R.layout.private_dialog_wait);
        wait.setCanceledOnTouchOutside(false);
        wait.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        wait.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        // All the app's preferences live in the private file "LearnGermanDatabase". Each method
        // opens it again instead of keeping a reference.
        SharedPreferences shared_preferences = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);

        // An absent counter reads as 1 here, which is not a multiple of 5, so a first visit loads
        // no ad.
        int num = shared_preferences.getInt("Show Ad num", 1);

        // Example: a stored value of 10 passes (10 % 5 == 0) and starts loading, while 11 fails
        // and this visit makes no ad call at all.
        if (num % 5 == 0) {
            // The load waits for MobileAds initialization to finish, and the consent value is read
            // inside that callback.
            MobileAds.initialize(this, initializationStatus -> {
                int adMobEUConsentState = getAdMobEUConsentState();
                // A value outside 0 to 3 matches no case, so no ad is loaded and MyInterstitialAd
                // stays null.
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

    /**
     * Uses the same multiple-of-5 test as onCreate, so it tries to show an ad only on visits that
     * started a load. The superclass call runs first, so the back press is handled before the ad
     * is shown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences shared_preferences = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
 
         int num = shared_preferences.getInt("Show Ad num", 1);

        // On a multiple of 5 the counter does not advance here. It advances only in
        // onAdShowedFullScreenContent, so if no ad loaded the value stays and the next visit tries
        // again. Example: 7 becomes 8 here, while 10 stays 10 until an ad appears.
        if (num % 5 == 0) {
            showInterstitialAd();
        } else {
            replaceAdsNum();
        }
    }

    /**
     * Restores immersive mode each time the screen comes back, for example after returning from a
     * launched screen or the mail chooser.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
     }

    /**
     * Defaults to 0 when no consent value has been stored.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences shared_preferences = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
 
         // 0 and 1 load personalized ads, 2 and 3 load non-personalized ads.
        return shared_preferences.getInt("EU Consent", 0);
    }

    /**
     * Adds one to the stored ad counter and keeps it within 1 to 99. An absent value reads as 0
     * here, so the first write is 1. Example: 4 becomes 5, which makes the next visit load an ad,
     * and 99 becomes 100, which the check below turns into 1.
     */
    private void replaceAdsNum() {
        SharedPreferences shared_preferences = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
  
                int num = shared_preferences.getInt("Show Ad num", 0);
        num++;

        // Wrapping to 1 rather than 0 keeps the counter off a multiple of 5 right after the wrap,
        // since 0 % 5 is 0.
        if (num >= 100) {
            num = 1;
        }

        SharedPreferences.Editor editor;
        editor = shared_preferences.edit();
        editor.putInt("Show Ad num", num);
        // apply writes to disk in the background, and the in-memory preferences already hold the
        // new value for the next read.
        editor.apply();
    }

    /**
     * Network extras for AdMobAdapter. The "npa" value "1" asks AdMob for non-personalized ads.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Plain request with no extras, used for consent values 0 and 1.
     */
    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.loadInterstitialAdForOne(adRequest);
    }

    /**
     * The same request plus the npa extras bundle, used for consent values 2 and 3.
     */
    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        this.loadInterstitialAdForOne(adRequest);
    }

    /**
     * Loads one interstitial using the ad unit id from the admob_interstitial string resource. On
     * success it stores the ad and attaches the full-screen callbacks. On failure it logs the
     * message and clears the field, so a later back press only logs that no ad is ready.
     */
    private void loadInterstitialAdForOne(AdRequest getAdRequest) {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), getAdRequest
                , new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(SETTINGS_ACTIVITY_TAG, "Interstitial ad is loaded");
                 // The callbacks are attached as soon as the ad arrives, before showInterstitialAd
                 // can show it, so showing it reaches onAdShowedFullScreenContent.
                 MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                    }

                    // A failed show leaves both the field and the counter unchanged.
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d(SETTINGS_ACTIVITY_TAG,
                                "Interstitial ad failed to show.");
                    }

                    // Clearing the field and advancing the counter here, not on dismissal, moves
                    // the counter as soon as the ad appears. Example: 10 becomes 11, so the next
                    // visit loads no ad.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        MyInterstitialAd = null;
                        replaceAdsNum();
                        Log.d(SETTINGS_ACTIVITY_TAG,
                                "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(SETTINGS_ACTIVITY_TAG, loadAdError.getMessage());
                MyInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the ad only if one has loaded. With a slow or failed load the back press goes ahead
     * without an ad, and the counter is not advanced.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Click handler that opens the notification settings screen. Unlike the network-backed actions
     * below, it makes no connectivity check.
     */
    public void settingsNotifications(View view) {
        CSettingsActivity.this.startActivity(new Intent(CSettingsActivity.this, DNotificationSettingsActivity.class));
    }

    /**
     * Opens the sound settings screen, also without a connectivity check.
     */
    public void settingsSound(View view) {
        CSettingsActivity.this.startActivity(new Intent(CSettingsActivity.this, ESoundSettingsActivity.class));
    }

    /**
     * Opens the social media screen only when base.isConnected() reports a connection.
     */
    public void settingsSocialMedia(View view) {
        if (base.isConnected()) {
            CSettingsActivity.this.startActivity(new Intent(CSettingsActivity.this, FSocialMediaActivity.class));
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Asks in a yes/no dialog before opening this app's Play Store page. The page address is built
     * from getPackageName(), so it follows the installed package.
     */
    public void settingsRateUs(View view) {
        if (base.isConnected()) {
            // A new dialog is built on every tap from the shared private_dialog_base layout, which
            // has a message, an ok button and a no button.
            Dialog play_store = new Dialog(CSettingsActivity.this);
            play_store.setContentView(R.layout.private_dialog_base);
            play_store.setCanceledOnTouchOutside(false);
            play_store.setOnCancelListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            play_store.setOnDismissListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            // The views are looked up on the dialog, not on the activity, because they belong to
            // the dialog's own layout.
            TextView play_store_message = play_store.findViewById(R.id.dialog_base_message);
            Button play_store_yes = play_store.findViewById(R.id.dialog_base_ok);
            Button play_store_no = play_store.findViewById(R.id.dialog_base_no);
            play_store_message.setText(getString(R.string.dialog_rate));
            // The listeners are attached after show(), which works because they run only on later
            // taps.
            play_store.show();
            play_store_yes.setOnClickListener(v -> {
                String link = "https://play.google.com/store/apps/details?id="
                        + getPackageName();
                Intent goToPlayStore = new Intent(Intent.ACTION_VIEW);
                goToPlayStore.setData(Uri.parse(link));
                // Cancelling before startActivity closes the dialog, which also fires its
                // listeners and restores immersive mode.
                if (play_store.isShowing()) {
                    play_store.cancel();
                }
                CSettingsActivity.this.startActivity(goToPlayStore);
            });
            // The no button only closes the dialog.
            play_store_no.setOnClickListener(v -> {
                if (play_store.isShowing()) {
                    play_store.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Same dialog flow as settingsRateUs, except the yes button opens the address from the
     * app_more string resource.
     */
    public void settingsMoreApps(View view) {
        if (base.isConnected()) {
            Dialog play_store = new Dialog(CSettingsActivity.this);
            play_store.setContentView(R.layout.private_dialog_base);
            play_store.setCanceledOnTouchOutside(false);
            play_store.setOnCancelListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            play_store.setOnDismissListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView play_store_message = play_store.findViewById(R.id.dialog_base_message);
            Button play_store_yes = play_store.findViewById(R.id.dialog_base_ok);
            Button play_store_no = play_store.findViewById(R.id.dialog_base_no);
            play_store_message.setText(getString(R.string.dialog_more));
            play_store.show();
            play_store_yes.setOnClickListener(v -> {
                // Unlike settingsRateUs, the target comes from a resource, so it does not depend
                // on the package name.
                String link = getString(R.string.app_more);
                Intent goToPlayStore = new Intent(Intent.ACTION_VIEW);
                goToPlayStore.setData(Uri.parse(link));
                if (play_store.isShowing()) {
                    play_store.cancel();
                }
                CSettingsActivity.this.startActivity(goToPlayStore);
            });
            play_store_no.setOnClickListener(v -> {
                if (play_store.isShowing()) {
                    play_store.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Asks for confirmation, then reads the developer address from Firebase and opens a mail
     * chooser with a prefilled order request.
     */
    public void settingsOrderApp(View view) {
        if (base.isConnected()) {
            Dialog order_app = new Dialog(CSettingsActivity.this);
            order_app.setContentView(R.layout.private_dialog_base);
            order_app.setCanceledOnTouchOutside(false);
            order_app.setOnCancelListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            order_app.setOnDismissListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView order_message = order_app.findViewById(R.id.dialog_base_message);
            Button order_yes = order_app.findViewById(R.id.dialog_base_ok);
            Button order_no = order_app.findViewById(R.id.dialog_base_no);
            order_message.setText(getString(R.string.dialog_email));
            order_app.show();
            order_yes.setOnClickListener(v -> {
                // The confirm dialog is cancelled before the wait dialog appears, so only one of
                // them is on screen at a time.
                if (order_app.isShowing()) {
                    order_app.cancel();
                }
                wait.show();
                // addListenerForSingleValueEvent reads the value once and then drops the listener,
                // so each tap starts its own separate read.
                FirebaseDatabase
                        .getInstance()
                        .getReference()
                        .child("Applications Links")
                        .child(FIRE_KID_MAIL)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // exists() protects the requireNonNull below. A missing node takes
                                // the else branch and shows the base_data message instead of
                                // throwing.
                                if (snapshot.exists()) {
                                    String developer_mail = Objects.requireNonNull(snapshot.getValue()).toString();
                                    String subject = getString(R.string.settings_want_app);
                                    // The body is built from string resources separated by line
                                    // breaks and base_divider lines, and it ends with the app name
                                    // between two dividers.
                                    String message = getString(R.string.settings_order_app_0) + "\n"
                                            + getString(R.string.settings_order_app_1) + "\n"
                                            + getString(R.string.settings_order_app_2) + "\n\n"
                                            + getString(R.string.settings_order_app_3) + "\n\n"
                                            + getString(R.string.settings_order_app_4) + "\n\n"
                                            + getString(R.string.settings_order_app_5) + "\n"
                                            + getString(R.string.base_divider) + "\n"
                                            + getString(R.string.settings_order_app_6) + "\n"
                                            + getString(R.string.settings_order_app_7) + "\n\n"
                                            + getString(R.string.settings_order_app_8) + "\n\n"
                                            + getString(R.string.settings_order_app_9) + "\n\n"
                                            + getString(R.string.base_divider) + "\n"
                                            + getString(R.string.app_name) + "\n"
                                            + getString(R.string.base_divider);
                                    // ACTION_SENDTO with bare "mailto:" data limits the handlers
                                    // to email apps. The address goes into EXTRA_EMAIL as a
                                    // one-element array.
                                    Intent mail = new Intent(Intent.ACTION_SENDTO);
                                    mail.setData(Uri.parse("mailto:"));
                                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{developer_mail});
                                    mail.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    mail.putExtra(Intent.EXTRA_TEXT, message);
                                    // The wait dialog closes before the chooser starts, so it is
                                    // not left on screen when the user comes back.
                                    if (wait.isShowing()) {
                                        wait.cancel();
                                    }
                                    startActivity(Intent.createChooser(mail
                                            , getString(R.string.main_choose_mail)));
                                } else {
                                    if (wait.isShowing()) {
                                        wait.cancel();
                                    }
                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            // A cancelled read only closes the wait dialog and logs the error. The
                            // user sees no message.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if (wait.isShowing()) {
                                    wait.cancel();
                                }
                                Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });
            order_no.setOnClickListener(v -> {
                if (order_app.isShowing()) {
                    order_app.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Confirms, then reads the privacy address under FIRE_KID_PRIVACY and opens it with
     * ACTION_VIEW. A missing value shows base_data instead.
     */
    public void settingsPrivacy(View view) {
        if (base.isConnected()) {
            Dialog privacy_dialog = new Dialog(CSettingsActivity.this);
            privacy_dialog.setContentView(R.layout.private_dialog_base);
            privacy_dialog.setCanceledOnTouchOutside(false);
            privacy_dialog.setOnCancelListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            privacy_dialog.setOnDismissListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView privacy_dialog_message = privacy_dialog.findViewById(R.id.dialog_base_message);
            Button privacy_dialog_yes = privacy_dialog.findViewById(R.id.dialog_base_ok);
            Button privacy_dialog_no = privacy_dialog.findViewById(R.id.dialog_base_no);
            privacy_dialog_message.setText(getString(R.string.dialog_privacy));
            privacy_dialog.show();
            privacy_dialog_yes.setOnClickListener(v -> {
                if (privacy_dialog.isShowing()) {
                    privacy_dialog.cancel();
                }
                // The wait dialog stays up until the read answers, and a tap outside cannot close
                // it.
                wait.show();
                FirebaseDatabase
                        .getInstance()
                        .getReference()
                        .child("Applications Links")
                        .child(FIRE_KID_PRIVACY)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    // The stored value is used as it is: its text becomes the URI
                                    // that ACTION_VIEW opens.
                                    String link = Objects.requireNonNull(snapshot.getValue()).toString();
                                    Intent privacy = new Intent(Intent.ACTION_VIEW);
                                    privacy.setData(Uri.parse(link));
                                    if (wait.isShowing()) {
                                        wait.cancel();
                                    }
                                    startActivity(privacy);
                                } else {
                                    if (wait.isShowing()) {
                                        wait.cancel();
                                    }
                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if (wait.isShowing()) {
                                    wait.cancel();
                                }
                                Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });
            privacy_dialog_no.setOnClickListener(v -> {
                if (privacy_dialog.isShowing()) {
                    privacy_dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }

    }

    /**
     * Feedback email that uses the same confirmation and Firebase read as settingsOrderApp, but
     * with its own subject and a shorter body.
     */
    public void settingsFeedback(View view) {
        if (base.isConnected()) {
            Dialog feedback = new Dialog(CSettingsActivity.this);
            feedback.setContentView(R.layout.private_dialog_base);
            feedback.setCanceledOnTouchOutside(false);
            feedback.setOnCancelListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            feedback.setOnDismissListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView feedback_message = feedback.findViewById(R.id.dialog_base_message);
            Button feedback_yes = feedback.findViewById(R.id.dialog_base_ok);
            Button feedback_no = feedback.findViewById(R.id.dialog_base_no);
            feedback_message.setText(getString(R.string.dialog_email));
            feedback.show();
            feedback_yes.setOnClickListener(v -> {
                if (feedback.isShowing()) {
                    feedback.cancel();
                }
                wait.show();
                FirebaseDatabase
                        .getInstance()
                        .getReference()
                        .child("Applications Links")
                        .child(FIRE_KID_MAIL)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                if (snapshot.exists()) {
                                    String developer_mail =
                                            Objects.requireNonNull(snapshot.getValue()).toString();
                                    // The subject is settings_report_1, then app_name, then
                                    // settings_report_2, joined with no added spaces, so any
                                    // spacing must come from the resources.
                                    String subject = getString(R.string.settings_report_1)
                                            + getString(R.string.app_name)
                                            + getString(R.string.settings_report_2);
                                    String message = getString(R.string.settings_report_message_1)
                                            + "\n\n"
                                            + getString(R.string.settings_report_message_2)
                                            + "\n\n"
                                            + getString(R.string.settings_report_message_3) + "\n\n"
                                            + getString(R.string.base_divider) + "\n"
                                            + getString(R.string.app_name) + "\n"
                                            + getString(R.string.base_divider);
                                    Intent mail = new Intent(Intent.ACTION_SENDTO);
                                    mail.setData(Uri.parse("mailto:"));
                                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{developer_mail});
                                    mail.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    mail.putExtra(Intent.EXTRA_TEXT, message);
                                    if (wait.isShowing()) {
                                        wait.cancel();
                                    }
                                    startActivity(Intent.createChooser(mail,
                                            getString(R.string.main_choose_mail)));
                                } else {
                                    if (wait.isShowing()) {
                                        wait.cancel();
                                    }
                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if (wait.isShowing()) {
                                    wait.cancel();
                                }
                                Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });

            feedback_no.setOnClickListener(v -> {
                if (feedback.isShowing()) {
                    feedback.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Back button in the layout. It goes through onBackPressed, so it follows the same ad and
     * counter rules as the system back key.
     */
    public void settingsBack(View view) {
        onBackPressed();
    }

    /**
     * Sends an email like settingsFeedback whose body also carries both stored usernames and the
     * device's ANDROID_ID. The HardwareIds suppression covers reading that id.
     */
    @SuppressLint("HardwareIds")
    public void settingsMercy(View view) {
        if (base.isConnected()) {
            Dialog mercy_dialog = new Dialog(CSettingsActivity.this);
            mercy_dialog.setContentView(R.layout.private_dialog_base);
            mercy_dialog.setCanceledOnTouchOutside(false);
            mercy_dialog.setOnCancelListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            mercy_dialog.setOnDismissListener(dialog ->
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView mercy_message = mercy_dialog.findViewById(R.id.dialog_base_message);
            Button mercy_yes = mercy_dialog.findViewById(R.id.dialog_base_ok);
            Button mercy_no = mercy_dialog.findViewById(R.id.dialog_base_no);
            mercy_message.setText(getString(R.string.dialog_email));
            mercy_dialog.show();
            mercy_yes.setOnClickListener(v -> {
                if (mercy_dialog.isShowing()) {
                    mercy_dialog.cancel();
                }
                wait.show();
                FirebaseDatabase
                        .getInstance()
                        .getReference()
                        .child("Applications Links")
                        .child(FIRE_KID_MAIL)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                if (snapshot.exists()) {

                                    // The preferences are read only after the address arrives, so
                                    // the usernames are the ones stored when the email is built.
                                    SharedPreferences shared_preferences = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
  
                                    // A missing username falls back to a fixed default ending in a
                                    // colon. Every ":" is replaced by a space, so that colon
                                    // becomes a trailing space.
                                    String german_username = shared_preferences
                                            .getString("German_Username"
                                                    , "Unknown User:").replace(":", " ");
                                    String arab_username = shared_preferences
                                            .getString("Arab_Username"
                                                    , "مستخدم غير معروف:").replace(":", " ");
                                    // ANDROID_ID is read from the secure settings each time an
                                    // email is built, not kept between sends.
                                    String androidId = Settings
                                            .Secure.getString(getContentResolver(),
                                                    Settings.Secure.ANDROID_ID);
                                    String developer_mail =
                                            Objects.requireNonNull(snapshot.getValue()).toString();
                                    String subject = getString(R.string.settings_mercy_title)
                                            + getString(R.string.app_name)
                                            + getString(R.string.settings_report_2);
                                    // Body order: message 1, message 2, the Arab_Username and
                                    // German_Username values on separate lines, message 3, the
                                    // device id, message 4, then the app name between two
                                    // dividers.
                                    String message = getString(R.string.settings_mercy_message_1)
                                            + "\n\n" + getString(R.string.settings_mercy_message_2)
                                            + "\n" + arab_username + "\n"
                                            + german_username + "\n\n"
                                            + getString(R.string.settings_mercy_message_3)
                                            + "\n" + androidId + "\n\n"
                                            + getString(R.string.settings_mercy_message_4)
                                            + "\n\n" + getString(R.string.base_divider) + "\n"
                                            + getString(R.string.app_name) + "\n"
                                            + getString(R.string.base_divider);
                                    Intent mail = new Intent(Intent.ACTION_SENDTO);
                                    mail.setData(Uri.parse("mailto:"));
                                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{developer_mail});
                                    mail.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    mail.putExtra(Intent.EXTRA_TEXT, message);
                                    if (wait.isShowing()) {
                                        wait.cancel();
                                    }
                                    startActivity(Intent.createChooser(mail,
                                            getString(R.string.main_choose_mail)));
                                } else {
                                    if (wait.isShowing()) {
                                        wait.cancel();
                                    }
                                    // A missing address node leaves the username and device id
                                    // unread and shows base_data.
                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if (wait.isShowing()) {
                                    wait.cancel();
                                }
                                Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });

            mercy_no.setOnClickListener(v -> {
                if (mercy_dialog.isShowing()) {
                    mercy_dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }
}
