/*
 * Lets the user pick how often a repeating notification broadcast fires (every 1, 6 or 12 hours,
 * or daily at 20:00), switch it off, or toggle sound, and shows the current choice through button
 * backgrounds and a description text. Each choice is kept as boolean flags in the
 * "LearnGermanDatabase" shared preferences; every click handler writes those flags and then calls
 * loadNotificationsSettings, which rebuilds the whole screen from the flags alone. Every alarm
 * uses a broadcast PendingIntent for ReceiverNotification with request code 0, so scheduling a new
 * period first cancels the one already set. Separately, an interstitial ad is loaded once
 * MobileAds has initialised, personalised or not according to a stored consent value, and shown
 * after period choices and on every fifth back press counted in preferences.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import java.util.Calendar;
import java.util.Objects;

/**
 * Screen for notification settings; the preferences file, not any field, is the source of truth
 * for what is enabled, so the UI can always be rebuilt by re-reading it.
 */
public class DNotificationSettingsActivity extends AppCompatActivity {

//1. Notifications Database:
    public static final String DATABASE_NOTIFICATIONS_STATE = "Notifications_State";
    /**
     * Boolean keys in the "LearnGermanDatabase" preferences file; click handlers write them and
     * loadNotificationsSettings reads them, and each read uses false when a key is absent, so a
     * fresh install shows notifications as stopped and silent.
     */
    public static final String DATABASE_NOTIFICATIONS_SOUND = "Notifications_Sound";
    public static final String DATABASE_NOTIFICATIONS_ONE = "Notification_One_Hour";
    public static final String DATABASE_NOTIFICATIONS_SIX = "Notification_Six_Hour";
    public static final String DATABASE_NOTIFICATIONS_TWELVE = "Notification_Twelve_Hour";
    public static final String DATABASE_NOTIFICATIONS_DAY = "Notification_Per_Day";
//2. Tag:
    private static final String NOTIFICATION_ACTIVITY_TAG = "NOTIFICATION_TAG";

//3. Fields:
    private TextView description;
    /**
     * The four period buttons show the active period with design_button_two and the rest with
     * design_button_one; button_stop is highlighted only when notifications are off.
     */
    private Button button_oneHour, button_sixHours, button_twelveHours, button_day, button_sound, button_stop;

    /**
     * Built in onCreate from the application context and used only to show the message when sound
     * is toggled while notifications are off.
     */
    private ZipBaseClass base;

// Interstitial Ad:
    private InterstitialAd MyInterstitialAd;


/*__________________ONCREATE METHOD__________________*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode; onResume applies the same flags again
        // each time the screen comes back to the foreground.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.d_notification_settings_activity);

//Custom Action:
        Toolbar toolbar = findViewById(R.id.notifications_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at once if no action bar exists; after setSupportActionBar with
        // the toolbar one is expected, so the next line calls getSupportActionBar again without a
        // check.
        Objects.requireNonNull(actionBar).setTitle(getString(R.string.settings_notifications));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

//Objects:
        description = findViewById(R.id.notifications_descriptions);
        button_oneHour = findViewById(R.id.notifications_hour);
        button_sixHours = findViewById(R.id.notifications_six_hour);
        button_twelveHours = findViewById(R.id.notifications_twelve_hour);
        button_day = findViewById(R.id.notifications_day);
        button_stop = findViewById(R.id.notifications_stop);
        button_sound = findViewById(R.id.notifications_sound);
        // The views must be bound before loadNotificationsSettings runs, since it sets backgrounds
        // and text on all of them.
        base = new ZipBaseClass(getApplicationContext());

//Load Notifications Settings:
        loadNotificationsSettings();

//Interstitial Ad:
        //loadInterstitialAd
        MobileAds.initialize(this, initializationStatus -> {
            //Create Interstitial Ad Request:
            int EU_Consent = getAdMobEUConsentState();

            // Consent 0 or 1 gives a personalised request and 2 or 3 a non-personalised one; any
            // other stored value loads no ad, so showInterstitialAd will only log that no ad is
            // ready. A missing key reads as 0, giving personalised ads.
            if (EU_Consent == 0 || EU_Consent == 1) {
                createPersonalizedInterstitialAd();
            } else if (EU_Consent == 2 || EU_Consent == 3) {
                createNonPersonalizedInterstitialAd();
            }
        });
    }
/*__________________ENDING ONCREATE METHOD__________________*/


//1. ON-BACK-PRESSED METHODS:
    @Override
    public void onBackPressed() {
        // The base class handles the back press first; the ad check and the counter update below
        // run after it.
        super.onBackPressed();

        //1. Show Interstitial Ad:
        SharedPreferences sharedPref = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        // The counter is read before replaceAdsNum bumps it, so the ad shows when the stored value
        // is a multiple of 5: with 4 stored nothing shows and it becomes 5, and the next back
        // press shows the ad and stores 6.
        int i = sharedPref.getInt("Show Ad num", 1);

        if (i % 5 == 0) {
            showInterstitialAd();
        }

        //2. Replace Ads number:
        replaceAdsNum();
    }

//2. ON-RESUME METHOD:
    @Override
    protected void onResume() {
        super.onResume();
        // Same immersive flags as in onCreate, set again on each resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

//3. LOAD NOTIFICATIONS SETTINGS:
    private void loadNotificationsSettings() {
        // Each flag is read with default false, so missing keys mean notifications off, no sound
        // and no period.
        boolean notificationsState = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        boolean soundOnOff = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
        boolean notificationOnHour = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        boolean notificationSixHours = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        boolean notificationTwelveHours = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        boolean notificationPerDay = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_DAY, false);

        // The period checks are an else-if chain in the order one, six, twelve, day, so if several
        // flags were true only the first is shown. If the state is on but no period flag is set,
        // the description keeps its previous text and the sound line below is appended to it.
        if (notificationsState) {
            //Activating the stop button (canceling all notifications) - [button_stop]:
            button_stop.setBackgroundResource(R.drawable.design_button_one);

            if (notificationOnHour) {
                //Notifying the user about notifications period [one hour]:
                description.setText(getString(R.string.notifications_one_hour_descriptions));

                //Activating the [one hour] button:
                button_oneHour.setBackgroundResource(R.drawable.design_button_two);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);

            } else if (notificationSixHours) {
                //Notifying the user about notifications period [six hours]:
                description.setText(getString(R.string.notifications_six_hours_descriptions));

                //Activating the [six hours] button:
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_two);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);

            } else if (notificationTwelveHours) {
                //Notifying the user about notifications period [twelve hours]:
                description.setText(getString(R.string.notifications_twelve_hours_descriptions));

                //Activating the [twelve hours] button:
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_two);
                button_day.setBackgroundResource(R.drawable.design_button_one);

            } else if (notificationPerDay) {
                //Notifying the user about notifications period [per day]:
                description.setText(getString(R.string.notifications_day_descriptions));

                //Activating the [day] button:
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_two);
            }

            // Appending with "\n" relies on the period branch above having just replaced the
            // description, so the text becomes the period line followed by the sound line.
            if (soundOnOff) {
                //Activate the sound button:
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setText(getString(R.string.notifications_with_sound));
                
                //Notifying the user about the sound:
                description.setText(description.getText() + "\n" + getString(R.string.notifications_with_sound_descriptions));
            } else {
                //Deactivate the sound button:
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setText(getString(R.string.notifications_without_sound));
                
                //Notifying the user about the sound:
                description.setText(description.getText() + "\n" + getString(R.string.notifications_without_sound_descriptions));
            }

        } else {
            // With notifications off, every period button is cleared and only the stop button is
            // highlighted.
            button_oneHour.setBackgroundResource(R.drawable.design_button_one);
            button_sixHours.setBackgroundResource(R.drawable.design_button_one);
            button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
            button_day.setBackgroundResource(R.drawable.design_button_one);
            button_stop.setBackgroundResource(R.drawable.design_button_two);

            description.setText(getString(R.string.notifications_stop_descriptions));

            // The sound button still reflects the stored flag here, but no sound line is added to
            // the description.
            if (soundOnOff) {
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setText(getString(R.string.notifications_with_sound));
            } else {
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setText(getString(R.string.notifications_without_sound));
            }
        }

    }

//4. BASIC METHOD [setNotifications]:
    private void setNotifications(long time, boolean one, boolean six, boolean twelve, boolean sound) {
        //1. Alarm manager object:
        AlarmManager alarmManager = (AlarmManager) getSystemService(DNotificationSettingsActivity.ALARM_SERVICE);

        //2.Intent object:
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        //3. Execution block:
//Cancel the old alarm:
        alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));
//a) The alarm manager:
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                time,
                PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));

//b) Save data in 'Shared Preferences':
        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_ONE, one);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_SIX, six);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, twelve);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, sound);
        // apply writes asynchronously, but the in-memory preferences are already updated, so
        // loadNotificationsSettings below reads the new values.
        sharedPreferencesEditor.apply();

//c) Show notifications correctly:
        loadNotificationsSettings();
    }

//5. RE-USABLE METHODS:
    private int getAdMobEUConsentState() {
        // Returns the stored consent code, or 0 if none was saved; the callers branch on 0-1 and
        // 2-3.
        return getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("EU Consent", 0);
    }

    private void replaceAdsNum() {
        SharedPreferences sharedPref = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        // Default here is 0 while onBackPressed reads with default 1, so the first back press on a
        // fresh install sees 1 (no ad) and then stores 1.
        int i = sharedPref.getInt("Show Ad num", 0);
        i = i + 1;

        // Keeps the counter between 1 and 99: 99 becomes 100 and is reset to 1, so the next ad
        // falls on the count of 5 again.
        if (i >= 100) {
            i = 1;
        }

        SharedPreferences.Editor sharedEditor = sharedPref.edit();
        sharedEditor.putInt("Show Ad num", i);
        sharedEditor.apply();
    }

//6. INTERSTITIAL AD OBJECT:
    //Bundle for Non-Personalized Ads:
    private Bundle getBundleAds() {
        Bundle bundle = new Bundle();
        // The "npa" extra set to "1" is the AdMob network extra that requests non-personalised
        // ads.
        bundle.putString("npa", "1");
        return bundle;
    }

    //Load The Interstitial Ads [or other types of ads], according to the EU consent status:
    private void createPersonalizedInterstitialAd() {
        //AdRequest for personalized ads:
        AdRequest adRequest = new AdRequest.Builder().build();

        //Load the ad:
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        //AdRequest for non-personalized ads:
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();

        //Load the ad:
        loadInterstitialAd(adRequest);
    }

    /**
     * Loads one interstitial asynchronously and keeps it in MyInterstitialAd; the field stays null
     * until loading succeeds and is set back to null on failure or after the ad is shown.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        // The ad unit id comes from the admob_interstitial string resource.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                //The MyInterstitialAd reference will be null until an ad is loaded.
                MyInterstitialAd = interstitialAd;

                Log.i(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad is loaded");

                // The content callback is attached on each new ad, so every loaded ad reloads its
                // successor when dismissed.
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                        // After a dismissal the next ad is requested with the same consent rule as
                        // in onCreate, so one is ready for the next show.
                        int EU_Consent = getAdMobEUConsentState();

                        if (EU_Consent == 0 || EU_Consent == 1) {
                            createPersonalizedInterstitialAd();
                        } else if (EU_Consent == 2 || EU_Consent == 3) {
                            createNonPersonalizedInterstitialAd();
                        }
                    }

                    // On a failed show the reference is kept and no new load starts, so a later
                    // showInterstitialAd call tries the same ad again.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    // Clearing the reference as soon as the ad appears stops showInterstitialAd
                    // from showing it twice before the dismissal callback loads a replacement.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        // Set the ad reference to null so you don't show the ad a second time.
                        MyInterstitialAd = null;
                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed load");
                // The error message is logged and the reference cleared; no retry is scheduled
                // here.
                Log.i(NOTIFICATION_ACTIVITY_TAG, loadAdError.getMessage());
                MyInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the loaded ad if there is one; otherwise it only logs, so callers can call it at any
     * time without checking readiness.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

/*__________________CLICK METHODS__________________*/
//1. NOTIFICATION PERIOD [one hour]:
    public void notificationsOneHour(View view) {
        // INTERVAL_HOUR is 3,600,000 ms; the current sound flag is passed through so changing the
        // period keeps the sound setting.
        setNotifications(AlarmManager.INTERVAL_HOUR,
                true,
                false,
                false,
                getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false));

        //and then we would like to show the user a full screen ad.
        showInterstitialAd();
    }

//2. NOTIFICATION PERIOD [six hours]:
    public void notificationsSixHour(View view) {
        // Six hours: 6 × 3,600,000 = 21,600,000 ms between broadcasts; sound keeps its stored
        // value.
        setNotifications(AlarmManager.INTERVAL_HOUR * 6,
                false,
                true,
                false,
                getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false));

        //We would like to show the user a full screen ad.
        showInterstitialAd();
    }

//3. NOTIFICATION PERIOD [twelve hours]:
    public void notificationsTwelveHour(View view) {
        // Twelve hours: 12 × 3,600,000 = 43,200,000 ms between broadcasts; sound keeps its stored
        // value.
        setNotifications(AlarmManager.INTERVAL_HOUR * 12,
                false,
                false,
                true,
                getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false));

        //We would like to show the user a full screen ad.
        showInterstitialAd();
    }

//4. NOTIFICATION PERIOD [Day]:
    public void notificationsDay(View view) {
        //1. Alarm manager object:
        AlarmManager alarmManager = (AlarmManager) getSystemService(DNotificationSettingsActivity.ALARM_SERVICE);

        //2. Intent object:
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        //3. Execution block:
//a) Cancel the old alarm:
        if (alarmManager != null) {
            // The same intent and request code 0 as the other handlers, so this cancels whichever
            // period was set before.
            alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));
        }

//b) Calendar instance:
        Calendar calendar = Calendar.getInstance();
//c) Setting up the calendar instance:
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        // The calendar keeps today's date and its current milliseconds; only hour, minute and
        // second become 20:00:00.
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);

//d) Setting the alarm manager:
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));

//e) Save data in 'Shared Preferences':
        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
        sharedPreferencesEditor.apply();

//f) Show notifications correctly:
        loadNotificationsSettings();

        //We would like to show the user a full screen ad.
        showInterstitialAd();
    }

//5. NOTIFICATION (Stop), Cancel Notifications:
    public void notificationsStop(View view) {
        // The stop button acts as a toggle driven by this stored state: on turns everything off,
        // off turns on the daily 20:00 schedule.
        boolean notificationsState = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);

        //1. Alarm manager object:
        AlarmManager alarmManager = (AlarmManager) getSystemService(DNotificationSettingsActivity.ALARM_SERVICE);

        //2. Intent object:
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        //3. Execution block:
        if (notificationsState) {
            //a) cancel the alarm:
            alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));

            //b) Save data in 'Shared Preferences':
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_STATE, false);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
            sharedPreferencesEditor.apply();

        } else {

//a) Cancel old alarms:
            if (alarmManager != null) {
                // Same daily setup as notificationsDay, except the sound flag is written false
                // here.
                alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));
            }
//b) Calendar instance:
            Calendar calendar = Calendar.getInstance();
//c) Setting up the calendar instance:
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 00);
            calendar.set(Calendar.SECOND, 00);

//d) Setting the alarm manager:
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT));

//e) Save data in 'Shared Preferences':
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
            sharedPreferencesEditor.apply();
        }

    //4. Show notifications correctly:
        loadNotificationsSettings();
    }

//6. NOTIFICATIONS WITH-AND-WITHOUT SOUND:
    public void notificationsSound(View view) {
        // Sound can only be changed while notifications are on; both flags are read fresh from
        // preferences on each click.
        boolean notificationsState = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        boolean sound = getSharedPreferences("LearnGermanDatabase", Context.MODE_PRIVATE).getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

        //Execution block:
        if (notificationsState) {
            SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
            // Only the stored flag is flipped; the alarm itself is left as scheduled.
            sharedPreferencesEditor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, !sound); // if true it will be change to false and vice versa.
            sharedPreferencesEditor.apply();
            //Show notifications correctly:
            loadNotificationsSettings();
        } else {
            // With notifications off, nothing is written and the turn-on-first message is shown
            // through base.longMessage instead.
            base.longMessage(getString(R.string.notifications_turn_on_first));
        }
    }
/*__________________ENDING CLICK METHODS__________________*/
    public void notificationsBack(View view) {
        // Sends the toolbar back action through onBackPressed so it gets the same ad counting as
        // the system back button.
        onBackPressed();
    }
}
