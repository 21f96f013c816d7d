/*
 * Runs the main menu of a German-learning app. On a fresh install it seeds default settings into
 * the "LearnGermanDatabase" preferences, asks ZipDataBaseHelper to create its database, and wires
 * the screen's buttons to section, chat, training, settings and archive screens. One-shot Firebase
 * Realtime Database reads feed remote content: a device blacklist that sets a stored "Chat
 * BLOCKED" flag (which isUserBlocked turns into hidden chat buttons), a list of promoted apps the
 * user can step through, a banner image, and a message link opened once. AdMob consent is resolved
 * through the consent SDK; the result is written to preferences and decides between personalized
 * and non-personalized banner requests, while the shared dialogWait spinner covers the wait. Each
 * dialog built here puts the immersive full-screen flags back when it closes. A German
 * text-to-speech engine is rebuilt on every resume and serves the speech dialog.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * Holds state shared between lifecycle callbacks, async Firebase listeners and button handlers.
 * The blacklist and promoted-app lists are filled by callbacks and read later by click handlers,
 * so what a handler sees depends on whether the matching read has already finished.
 */
public class BMainActivity extends AppCompatActivity {

    //Error Message:
    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY";

    //SharedPreference Name:
    public static final String DATABASE_BASE = "LearnGermanDatabase";
    /**
     * A separate preferences file that holds only the "IsFirstUse" flag; onCreate seeds
     * DATABASE_BASE only while that flag still has its default of true.
     */
    public static final String DATABASE_FIRST = "LearnGermanFirst";
    /**
     * Key for the numeric consent code written by setAdMobEUConsentState: 0 when the request is
     * outside the EEA, 1 personalized, 2 non-personalized, 3 unknown. createDatabase seeds it as 0
     * using the same literal text.
     */
    public static final String DATABASE_ADMOB_EU_CONSENT = "EU Consent";
    /**
     * Preference key that createDatabase seeds with 1 on first launch.
     */
    public static final String DATABASE_SHOW_ADS = "Show Ad num";

    //Firebase Links:
    public static final String FIRE_BASE = "Learn German Language";

    //Main Objects:
    private Button main_chat;
    private Button main_training;
    private TextView block_message;
    private FirebaseAuth registerAuth;
    /**
     * Replaced in onCreate by the device's Settings.Secure.ANDROID_ID. That string is what gets
     * matched against the blacklist entries, so a block applies to the device and not to the
     * signed-in account.
     */
    private String userID = "default";
    private String german_username;
    private String arab_username;
    /**
     * Filled only by the onStart read of the "Blacklist" node. Until that callback runs the list
     * is empty, so mainPublicChat and mainTraining treat the device as not listed.
     */
    private ArrayList<String> blackList;

    //Class:
    ZipBaseClass baseClass;

    //Dialog:
    Dialog dialogWait;

    //Dialog:
    private TextToSpeech speech;
    private Dialog dialogSpeech;
    /**
     * Passed as the utterance ID to every speak call from the speech dialog.
     */
    public static final String BASE_SPEECH_CODE = "gr";

    //Dialog:
    private Dialog moreAppsDialog;

    //My Ad String:
    private TextView my_ad_name;
    private TextView my_ad_description;
    private ImageView my_ad_img;
    private LinearLayout my_ad_layout;
    private ArrayList<String> my_ad_array_name;
    private ArrayList<String> my_ad_array_desc;
    private ArrayList<String> my_ad_array_img;
    private ArrayList<String> my_ad_array_link;
    /**
     * Target of the moreAppsDialog OK button. It starts as a developer listing address, and
     * loadPersonalAd and loadMoreAd overwrite it with the link of whichever promoted app is
     * currently displayed.
     */
    private String my_ad_link = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
    /**
     * Index of the promoted app on screen. It indexes all four my_ad_array lists at once; they
     * stay aligned because loadPersonalAd appends exactly one entry to each list for every child
     * it reads.
     */
    private int my_ad_num = 0;

    //My Banner String:
    private ImageView my_banner_img;
    /**
     * Set by loadMyBanner from the "My Banner" node and null until a read succeeds. myBannerClick
     * therefore tests my_banner_link_base for null before it uses the link fields.
     */
    private String my_banner_state;
    private String my_banner_link_img;
    private String my_banner_link_base;
    private String my_banner_link_state;

    //AdMob String:
    private ConsentForm form;

    /**
     * Startup order: immersive mode and toolbar, one-time preference seeding, database creation,
     * view lookups, dialog and text-to-speech setup, then the network-dependent promoted apps and
     * banner, the blocked check, and last the consent request. dialogWait may be shown just before
     * checkForConsent, and only the consent callbacks dismiss it, so that call must stay after the
     * show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-----------------------------------------------------------------------------------------
        //UI:
        //Full Screen:
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        //setContentView:
        setContentView(R.layout.b_main_activity);

        //getSupportActionBar:
        Toolbar mToolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar on the line above is what makes getSupportActionBar return a bar
        // here; requireNonNull throws at once if none was installed.
        Objects.requireNonNull(actionBar).setTitle(getString(R.string.app_name));
        //-----------------------------------------------------------------------------------------
        //Make App After Download:

        //Create Database:
        SharedPreferences getStartup = getSharedPreferences(DATABASE_FIRST, Context.MODE_PRIVATE);
        // The default of true means seeding runs only on a fresh install or after app data is
        // cleared. The flag is set to false right after createDatabase, so settings the user
        // changes later are never overwritten.
        if (getStartup.getBoolean("IsFirstUse", true) ) {

            //Write Defaults:
            this.createDatabase();

            //Commit First Use:
            SharedPreferences.Editor commitStartup = getStartup.edit();
            commitStartup.putBoolean("IsFirstUse", false);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a second onCreate in the same process already sees false.
            commitStartup.apply();
        }

        //Create Database:
        ZipDataBaseHelper myDbHelper = new ZipDataBaseHelper(getApplicationContext());
        try {
            // Runs on every launch, not only the first. An IOException is only printed, so startup
            // carries on even if the database could not be created.
            myDbHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //-----------------------------------------------------------------------------------------
        //Objects:
        this.userID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The blacklist starts empty here and is refilled by the read in onStart, which runs after
        // onCreate returns.
        this.blackList = new ArrayList<>();
        this.my_ad_layout = findViewById(R.id.my_ad_layout);
        this.my_ad_name = findViewById(R.id.my_ad_name);
        this.my_ad_description = findViewById(R.id.my_ad_description);
        this.my_ad_img = findViewById(R.id.my_ad_image);
        this.my_ad_array_name = new ArrayList<>();
        this.my_ad_array_desc = new ArrayList<>();
        this.my_ad_array_img = new ArrayList<>();
        this.my_ad_array_link = new ArrayList<>();
        this.main_chat = findViewById(R.id.main_chat);
        this.main_training = findViewById(R.id.main_training);
        this.block_message = findViewById(R.id.main_block_message);
        // Every connectivity check and every short or long toast in this activity goes through
        // baseClass, so it must exist before the first isConnected call below.
        this.baseClass = new ZipBaseClass(getApplicationContext());

        //-----------------------------------------------------------------------------------------
        //Dialog:
        this.dialogWait = new Dialog(this);
        // Shared spinner used by the consent flow and the Facebook and feedback lookups. Touching
        // outside does not close it, so each of those paths has to cancel or dismiss it itself.
        this.dialogWait.setContentView(R.layout.private_dialog_wait);
        this.dialogWait.setCanceledOnTouchOutside(false);
        // Showing a dialog can clear the immersive flags, so cancel and dismiss both reapply
        // hide-navigation with immersive-sticky. The same pair of listeners is repeated on every
        // dialog in this class.
        this.dialogWait.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        this.dialogWait.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        //-----------------------------------------------------------------------------------------
        //TextToSpeech:
        this.speech = new TextToSpeech(getApplicationContext(), status -> {
            // Init callback: any status other than ERROR switches the engine to Locale.GERMAN. A
            // failed init only shows base_speech_error, so the screen keeps working without
            // speech. The lambda reads the speech field, so it acts on whichever engine the field
            // holds when the callback fires.
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(Locale.GERMAN);
            } else { this.baseClass.shortMessage(getString(R.string.base_speech_error)); }
        });

        //TextToSpeech Speed: 0.8
        SharedPreferences getSpeechSpeed = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        // 0.8 is the fallback when "Speech_Speed" is missing; createDatabase seeds the same 0.8.
        this.speech.setSpeechRate(getSpeechSpeed.getFloat("Speech_Speed", 0.8f));
        //-----------------------------------------------------------------------------------------
        //Dialog Speech:
        this.dialogSpeech = new Dialog(this);
        this.dialogSpeech.setContentView(R.layout.private_dialog_speech);
        this.dialogSpeech.setCanceledOnTouchOutside(false);

        //SpeechObject:
        final EditText speechEdit = this.dialogSpeech.findViewById(R.id.dialog_speech_edit);
        final Button speechButton = this.dialogSpeech.findViewById(R.id.dialog_speech_speech);
        final Button speechClose = this.dialogSpeech.findViewById(R.id.dialog_speech_close);

        // Rereads the rate each time the dialog opens, so a value stored since onCreate takes
        // effect. It also clears the text left from the previous use.
        this.dialogSpeech.setOnShowListener(dialog -> {
            //TextToSpeech Speed: 0.8
            SharedPreferences getSpeechSpeed1 = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
            speech.setSpeechRate(getSpeechSpeed1.getFloat("Speech_Speed", 0.8f));

            //Clear Edit Text:
            speechEdit.setText("");
        });
        speechClose.setOnClickListener(v -> dialogSpeech.cancel());

        // Any utterance in progress is stopped first, and QUEUE_FLUSH drops anything still queued,
        // so each press speaks only the current text. Empty text is passed through as it is.
        speechButton.setOnClickListener(v -> {
            if (speech.isSpeaking()) {
                speech.stop();
            }
            String vocChoice = speechEdit.getText().toString();
            speech.speak(vocChoice, TextToSpeech.QUEUE_FLUSH, null, BASE_SPEECH_CODE);
        });

        this.dialogSpeech.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        this.dialogSpeech.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        //-----------------------------------------------------------------------------------------
        //Dialog Base:
        this.moreAppsDialog = new Dialog(this);
        this.moreAppsDialog.setContentView(R.layout.private_dialog_base);
        this.moreAppsDialog.setCanceledOnTouchOutside(false);

        //Dialog Find Buttons:
        final Button findDialogOkBtn;
        final Button findDialogNoBtn;
        final TextView findDialogMessage;
        findDialogOkBtn = this.moreAppsDialog.findViewById(R.id.dialog_base_ok);
        findDialogNoBtn = this.moreAppsDialog.findViewById(R.id.dialog_base_no);
        findDialogMessage = this.moreAppsDialog.findViewById(R.id.dialog_base_message);
        //Full Screen:
        this.moreAppsDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        this.moreAppsDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        // The message is set on every show because the shared base layout carries no text of its
        // own for this dialog.
        this.moreAppsDialog.setOnShowListener(dialog -> findDialogMessage.setText(getResources().getString(R.string.my_ad_more_want)));

        // The dialog is cancelled before the viewer opens. my_ad_link is read at click time, so it
        // points to the promoted app shown last, even after the user has stepped through the list.
        findDialogOkBtn.setOnClickListener(v -> {
            moreAppsDialog.cancel();
            Intent mDeveloper = new Intent(Intent.ACTION_VIEW);
            mDeveloper.setData(Uri.parse(my_ad_link));
            startActivity(mDeveloper);
        });

        findDialogNoBtn.setOnClickListener(v -> moreAppsDialog.cancel());
        //-----------------------------------------------------------------------------------------
        //AD:
        if (baseClass.isConnected()) {
            // The promoted-app strip loads only when online; offline it is hidden. onResume
            // reloads only the banner, never this strip.
            this.loadPersonalAd();
        } else {
            this.my_ad_layout.setVisibility(View.GONE);
        }

        //Auth Connection:
        this.registerAuth = FirebaseAuth.getInstance();

        //My Banner:
        this.my_banner_img = findViewById(R.id.my_banner_ad);

        // my_banner_img is looked up just above because both branches use it; onResume repeats the
        // same check on every resume.
        if (baseClass.isConnected()) {
            this.loadMyBanner();
        } else {
            this.my_banner_img.setVisibility(View.GONE);
        }

        //-----------------------------------------------------------------------------------------
        //Check if Blocked User:
        this.isUserBlocked();

        //AdMob Consent:
        SharedPreferences admobConsent = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        // Admob_Consent is false until a consent status has been settled. createDatabase seeds
        // false, and checkForConsent or the consent form writes true.
        boolean developAdmobConsent = admobConsent.getBoolean("Admob_Consent", false);

        if (baseClass.isConnected()) {
            // The wait dialog is shown only when online and consent was never recorded, covering
            // the lookup that checkForConsent starts next. A returning user with recorded consent
            // sees no spinner.
            if (!developAdmobConsent) {
                this.dialogWait.show();
            }
        }

        //AdMob:
        this.checkForConsent();
    }

    /**
     * On each start, refreshes the blacklist from Firebase, applies any stored block, and checks
     * for a remote message once consent is recorded.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Check for valid account:
        final DatabaseReference ourBlack = FirebaseDatabase.getInstance().getReference()
                .child("Blacklist");
        // A single-value read: the listener is dropped after the first result, so changes to the
        // node are picked up only on the next onStart.
        ourBlack.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The list is cleared only when the node exists; if the node is missing, the
                    // list from the previous read is kept.
                    blackList.clear();
                    for (DataSnapshot data: dataSnapshot.getChildren()) {
                        final Object getID = data.child("idd").getValue();
                        // Each child is expected to hold an "idd" value. Its string form is what
                        // gets compared with this device's ANDROID_ID.
                        final String returnID = Objects.requireNonNull(getID).toString();
                        blackList.add(returnID);
                    }

                    // This only ever writes true. This activity never writes false to "Chat
                    // BLOCKED", so once the flag is set, isUserBlocked hides the chat buttons on
                    // every later check.
                    if (blackList.contains(userID)) {
                        //Block Chat:
                        SharedPreferences blockPreferences =
                                getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
                        SharedPreferences.Editor blockEditor =
                                blockPreferences.edit();
                        blockEditor.putBoolean("Chat BLOCKED", true);
                        blockEditor.apply();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });


        //Check if Blocked User:
        this.isUserBlocked();

        //Send Message:
        SharedPreferences admobConsent = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        // isUserBlocked on the previous line runs before the blacklist callback above can return,
        // so it applies the flag stored by earlier runs. A newly listed device is hidden on a
        // later start or resume, or when it presses a chat button. Remote messages wait until
        // consent has been recorded.
        boolean developAdmobConsent = admobConsent.getBoolean("Admob_Consent", false);

        if (developAdmobConsent) {
            this.isMessage();
        }
    }

    /**
     * Each resume restores immersive mode, rebuilds the speech engine, reapplies the block, and
     * when online reloads the banner and checks for a remote message.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //-----------------------------------------------------------------------------------------
        //UI:
        //Full Screen:
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        //-----------------------------------------------------------------------------------------
        //TextToSpeech:
        this.speech.shutdown();
        // The old engine is shut down before a new one is built so only one is held. The init
        // callback then sets German on the new instance, because the field already points to it
        // when the callback runs.
        this.speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(Locale.GERMAN);
            } else { this.baseClass.shortMessage(getString(R.string.base_speech_error)); }
        });

        //TextToSpeech Speed: 0.8
        SharedPreferences getSpeechSpeed = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        // The rate is set right after construction, without waiting for the init callback, using
        // the same preference and fallback as onCreate.
        this.speech.setSpeechRate(getSpeechSpeed.getFloat("Speech_Speed", 0.8f));

        //-----------------------------------------------------------------------------------------
        //Check if Blocked User:
        this.isUserBlocked();

        //-----------------------------------------------------------------------------------------
        //AdMob:
        SharedPreferences admobConsent = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        boolean developAdmobConsent = admobConsent.getBoolean("Admob_Consent", false);

        // Online, the banner is fetched again so a changed remote banner appears without a
        // restart; offline it is hidden. The Old_Link comparison inside isMessage keeps a link
        // that was already opened from opening again.
        if (baseClass.isConnected()) {

            this.loadMyBanner();

            if (developAdmobConsent) {
                this.isMessage();
            }

        } else {
            this.my_banner_img.setVisibility(View.GONE);
        }
    }

    //Exit from the Application:
    @Override
    public void onBackPressed() {
        //Dialog:
        final Dialog dialogBack = new Dialog(this);
        // Replaces the default back action with a confirmation dialog. Unlike the menu dialogs, no
        // message text is set, so the text shown is whatever the base layout provides.
        dialogBack.setContentView(R.layout.private_dialog_base);
        dialogBack.setCanceledOnTouchOutside(false);

        //Dialog Find Buttons:
        final Button findDialogOkBtn;
        final Button findDialogNoBtn;
        findDialogOkBtn = dialogBack.findViewById(R.id.dialog_base_ok);
        findDialogNoBtn = dialogBack.findViewById(R.id.dialog_base_no);

        //Dialog Show:
        dialogBack.show();

        //ok button - Exit:
        findDialogOkBtn.setOnClickListener(v -> {
            // Confirming cancels the dialog, finishes the activity and then ends the whole process
            // with System.exit(0), not only this screen.
            dialogBack.cancel();
            finish();
            System.exit(0);
        });

        //Cancel Dialog:
        findDialogNoBtn.setOnClickListener(v -> dialogBack.cancel());

        // These listeners are attached after show, which is enough because cancel and dismiss only
        // happen later from the buttons.
        dialogBack.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        dialogBack.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    //Stop Speech:
    @Override
    protected void onStop() {
        super.onStop();
        // Only stops speech in progress. The engine itself is kept until onResume replaces it or
        // onDestroy shuts it down.
        if (speech.isSpeaking()) {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine built by the latest onResume, or by onCreate if no resume followed.
        speech.shutdown();
    }

    //Write Database:
    private void createDatabase() {
        // Seeds every default read from DATABASE_BASE. The two default usernames are the
        // placeholders that mainPublicChat and mainTraining treat as "not registered", and
        // isUserBlocked restores the same pair.
        SharedPreferences createStart = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor commitStart = createStart.edit();
        //-----------------------------------------------------------------------------------------
        //Deutsch:
        commitStart.putString("German_Username", "Unknown User:");

        //Arabic:
        commitStart.putString("Arab_Username", "مستخدم غير معروف:");

        //Messages Count:
        commitStart.putInt("MessagesCount", 50);

        //Random:
        commitStart.putInt("Chat Randoms", HChatActivity.DATABASE_CHAT_RANDOM_DEFAULT);

        //Speech Speed:
        commitStart.putFloat("Speech_Speed", 0.8F);

        //Notifications:
        commitStart.putBoolean("Notifications_State", false);
        // Every notification switch, including sound, starts off.
        commitStart.putBoolean("Notification_One_Hour", false);
        commitStart.putBoolean("Notification_Six_Hour", false);
        commitStart.putBoolean("Notification_Twelve_Hour", false);
        commitStart.putBoolean("Notification_Per_Day", false);
        commitStart.putBoolean("Notifications_Sound", false);

        //EU Consent:
        commitStart.putInt("EU Consent", 0);

        //AdMob:
        commitStart.putInt(DATABASE_SHOW_ADS, 1);

        //AdMob:
        commitStart.putBoolean("Admob_Consent", false);
        // Admob_Consent starts false, so the first online launch shows dialogWait; Admob_European
        // starts true until checkForConsent learns where the request comes from. Old_Link below is
        // seeded with the app_more string, the same fallback isMessage uses, so a remote link
        // equal to it is never opened.
        commitStart.putBoolean("Admob_European", true);

        //Old Link:
        commitStart.putString("Old_Link", getString(R.string.app_more));

        //Apply Changes:
        commitStart.apply();
    }

    //AdMob:
    private void setConsent(boolean consents) {
        // Records whether a consent outcome has been settled. onCreate reads it to decide whether
        // to show dialogWait, and onStart and onResume read it to decide whether to check remote
        // messages.
        SharedPreferences giveConsent = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editConsent = giveConsent.edit();
        editConsent.putBoolean("Admob_Consent", consents);
        editConsent.apply();
    }
    /**
     * Records whether the consent SDK placed the request in the EEA or in an unknown location
     * (true) or outside it (false).
     */
    private void setEuropean(boolean europeans) {
        SharedPreferences giveConsent = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editConsent = giveConsent.edit();
        editConsent.putBoolean("Admob_European", europeans);
        editConsent.apply();
    }
    /**
     * Stores the numeric consent code, from 0 to 3, under DATABASE_ADMOB_EU_CONSENT, as chosen in
     * checkForConsent and in the consent form callbacks.
     */
    private void setAdMobEUConsentState(int state) {
        SharedPreferences giveConsent = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editConsent = giveConsent.edit();
        editConsent.putInt(DATABASE_ADMOB_EU_CONSENT, state);
        editConsent.apply();
    }

    //Menu Settings:
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.options_menu, menu);
        // Returning true makes the inflated options menu visible.
        return true;
    }

    /**
     * Every item except share and exit first checks connectivity and shows base_net when offline.
     * Each dialog is built fresh from the shared base layout with its own message. The method
     * returns true whatever the id, so every selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Share needs no network check because it only builds text from resources and the package
        // name.
        if (item.getItemId() == R.id.menu_main_share) {

            //Dialog Share:
            final Dialog dialogShare = new Dialog(this);
            dialogShare.setContentView(R.layout.private_dialog_base);
            dialogShare.setCanceledOnTouchOutside(false);

            //Full Screen:
            dialogShare.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
            dialogShare.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

            final TextView findDialogMessage = dialogShare.findViewById(R.id.dialog_base_message);
            final Button findDialogOkBtn = dialogShare.findViewById(R.id.dialog_base_ok);
            final Button findDialogNoBtn = dialogShare.findViewById(R.id.dialog_base_no);

            //Message:
            findDialogMessage.setText(getString(R.string.dialog_share));
            dialogShare.show();

            //Share App Custom Message:
            findDialogOkBtn.setOnClickListener(v -> {

                //Share Texts:
                String shareono = getString(R.string.main_share_text_1);
                String sharetwo = getString(R.string.main_share_text_2);
                // The shared text is assembled as text 1, a newline, text 2, a blank line, the
                // store details address ending in getPackageName(), another blank line, then the
                // rate text.
                String sharethree = shareono + "\n" + sharetwo;

                //Share Application Link:
                String shareFourth = "https://play.google.com/store/apps/details?id="+ getPackageName();

                //Share Rate Link:
                String shareFifth = getString(R.string.main_share_rate);

                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, sharethree + "\n\n" + shareFourth + "\n\n" + shareFifth);
                // A chooser lets the user pick the sharing app; the dialog is closed after the
                // chooser starts.
                startActivity(Intent.createChooser(intentShare, getString(R.string.main_share_by)));

                if (dialogShare.isShowing()) {
                    dialogShare.cancel();
                }
            });

            //Cancel Dialog:
            findDialogNoBtn.setOnClickListener(v -> {
                if (dialogShare.isShowing()) {
                    dialogShare.cancel();
                }
            });

        } else if (item.getItemId() == R.id.menu_main_facebook) {

            //Before Social Dialog:
            if (baseClass.isConnected()) {

                //Dialog Social:
                final Dialog dialogSocial = new Dialog(this);
                dialogSocial.setContentView(R.layout.private_dialog_base);
                dialogSocial.setCanceledOnTouchOutside(false);

                //Full Screen:
                dialogSocial.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
                dialogSocial.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

                final TextView findDialogMessage = dialogSocial.findViewById(R.id.dialog_base_message);
                final Button findDialogOkBtn = dialogSocial.findViewById(R.id.dialog_base_ok);
                final Button findDialogNoBtn = dialogSocial.findViewById(R.id.dialog_base_no);

                //Message:
                findDialogMessage.setText(getString(R.string.dialog_social));
                dialogSocial.show();

                //Open Social Page:
                findDialogOkBtn.setOnClickListener(v -> {

                    // The confirmation closes first and dialogWait covers the fetch of
                    // "Applications Links/Social Facebook". Every branch of the callback cancels
                    // dialogWait, so the spinner does not stay up.
                    if (dialogSocial.isShowing()) {
                        dialogSocial.cancel();
                    }

                    //Show Dialog Waiting:
                    dialogWait.show();

                    //Firebase:
                    //Facebook Developer:
                    final DatabaseReference developerFacebook = FirebaseDatabase.getInstance().getReference()
                            .child("Applications Links")
                            .child("Social Facebook");
                    developerFacebook.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {

                                //String Return Facebook Link Data:
                                Object mReturnString = dataSnapshot.getValue();
                                // The stored value's string form is opened as a URI with
                                // ACTION_VIEW.
                                String returnDataFacebook = Objects.requireNonNull(mReturnString).toString();
                                Intent mFacebook = new Intent(Intent.ACTION_VIEW);
                                mFacebook.setData(Uri.parse(returnDataFacebook));

                                if (dialogWait.isShowing()) {
                                    dialogWait.cancel();
                                }
                                startActivity(mFacebook);

                            } else {
                                //Cancel Dialog:
                                if (dialogWait.isShowing()) {
                                    dialogWait.cancel();
                                }
                                // A missing node closes the spinner and shows base_data instead of
                                // opening anything.
                                baseClass.shortMessage(getString(R.string.base_data));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            //Cancel Dialog:
                            if (dialogWait.isShowing()) {
                                dialogWait.cancel();
                            }
                            // On a cancelled read the spinner closes and the error is only logged,
                            // with no message to the user.
                            Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
                        }
                    });
                });

                //Cancel Dialog:
                findDialogNoBtn.setOnClickListener(v -> {
                    if (dialogSocial.isShowing()) {
                        dialogSocial.cancel();
                    }
                });

            } else { baseClass.shortMessage(getString(R.string.base_net)); }

        } else if (item.getItemId() == R.id.menu_main_rate) {

            //Before Rate Dialog:
            if (baseClass.isConnected()) {

                //Dialog Rate:
                final Dialog dialogRate = new Dialog(this);
                dialogRate.setContentView(R.layout.private_dialog_base);
                dialogRate.setCanceledOnTouchOutside(false);

                //Full Screen:
                dialogRate.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
                dialogRate.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

                final TextView findDialogMessage = dialogRate.findViewById(R.id.dialog_base_message);
                final Button findDialogOkBtn = dialogRate.findViewById(R.id.dialog_base_ok);
                final Button findDialogNoBtn = dialogRate.findViewById(R.id.dialog_base_no);

                //Message:
                findDialogMessage.setText(getString(R.string.dialog_rate));
                dialogRate.show();

                //Open Rate Link:
                findDialogOkBtn.setOnClickListener(v -> {

                    //Data String:
                    String linkApp = getString(R.string.app_link);

                    //Open Link:
                    Intent mRate = new Intent(Intent.ACTION_VIEW);
                    // The rate link comes from a string resource, so unlike Facebook and feedback
                    // there is no remote lookup or spinner.
                    mRate.setData(Uri.parse(linkApp));

                    if (dialogRate.isShowing()) {
                        dialogRate.cancel();
                    }
                    startActivity(mRate);
                });

                //Cancel Dialog:
                findDialogNoBtn.setOnClickListener(v -> {
                    if (dialogRate.isShowing()) {
                        dialogRate.cancel();
                    }
                });

            } else { baseClass.shortMessage(getString(R.string.base_net)); }

        } else if (item.getItemId() == R.id.menu_main_more) {

            //Before More Dialog:
            if (baseClass.isConnected()) {

                //Dialog More:
                final Dialog dialogMore = new Dialog(this);
                dialogMore.setContentView(R.layout.private_dialog_base);
                dialogMore.setCanceledOnTouchOutside(false);

                //Full Screen:
                dialogMore.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
                dialogMore.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

                final TextView findDialogMessage = dialogMore.findViewById(R.id.dialog_base_message);
                final Button findDialogOkBtn = dialogMore.findViewById(R.id.dialog_base_ok);
                final Button findDialogNoBtn = dialogMore.findViewById(R.id.dialog_base_no);

                //Message:
                findDialogMessage.setText(getString(R.string.dialog_more));
                dialogMore.show();

                //Open More Apps Link:
                findDialogOkBtn.setOnClickListener(v -> {

                    //Data String:
                    String linkApp = getString(R.string.app_more);

                    //Open Link:
                    Intent mMore = new Intent(Intent.ACTION_VIEW);
                    // The more-apps link also comes from resources, the same app_more string used
                    // as the Old_Link default.
                    mMore.setData(Uri.parse(linkApp));

                    if (dialogMore.isShowing()) {
                        dialogMore.cancel();
                    }
                    startActivity(mMore);
                });

                //Cancel Dialog:
                findDialogNoBtn.setOnClickListener(v -> {
                    if (dialogMore.isShowing()) {
                        dialogMore.cancel();
                    }
                });

            } else { baseClass.shortMessage(getString(R.string.base_net)); }

        } else if (item.getItemId() == R.id.menu_main_feedback) {

            //Before Feedback Dialog:
            if (baseClass.isConnected()) {

                //Dialog Feedback:
                final Dialog dialogFeedBack = new Dialog(this);
                dialogFeedBack.setContentView(R.layout.private_dialog_base);
                dialogFeedBack.setCanceledOnTouchOutside(false);

                //Full Screen:
                dialogFeedBack.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
                dialogFeedBack.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

                final TextView findDialogMessage = dialogFeedBack.findViewById(R.id.dialog_base_message);
                final Button findDialogOkBtn = dialogFeedBack.findViewById(R.id.dialog_base_ok);
                final Button findDialogNoBtn = dialogFeedBack.findViewById(R.id.dialog_base_no);

                //Message:
                findDialogMessage.setText(getString(R.string.dialog_email));
                dialogFeedBack.show();

                //Send Feedback Mail:
                findDialogOkBtn.setOnClickListener(v -> {

                    // Same pattern as the Facebook item: close the confirmation, show the spinner,
                    // fetch "Applications Links/Developer Mail", and cancel the spinner in every
                    // branch.
                    if (dialogFeedBack.isShowing()) {
                        dialogFeedBack.cancel();
                    }

                    //Show Dialog Waiting:
                    dialogWait.show();

                    //Firebase:
                    //Developer Mail:
                    final DatabaseReference developerMail = FirebaseDatabase.getInstance().getReference()
                            .child("Applications Links")
                            .child("Developer Mail");
                    developerMail.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {

                                //String Return Mail Data:
                                Object mReturnString = dataSnapshot.getValue();
                                String returnDataMail = Objects.requireNonNull(mReturnString).toString();

                                //Subject Strings:
                                String sub1 = getString(R.string.settings_report_1);
                                String sub2 = getString(R.string.app_name);
                                String sub3 = getString(R.string.settings_report_2);
                                // The subject is report text 1, the app name and report text 2
                                // joined with no separators.
                                String mSubject = sub1 + sub2 + sub3;

                                //Body Strings:
                                String body1 = getString(R.string.settings_report_message_1);
                                String body2 = getString(R.string.settings_report_message_2);
                                String body3 = getString(R.string.settings_report_message_3);
                                String bodyDivider = getString(R.string.base_divider);
                                String bodyData = getString(R.string.app_name);
                                // The body is three message paragraphs separated by blank lines,
                                // followed by the app name between two divider lines.
                                String bodyText = body1 + "\n\n"+ body2 + "\n\n"+ body3 + "\n\n" +
                                        bodyDivider + "\n"+ bodyData + "\n" + bodyDivider;

                                // ACTION_SENDTO with a "mailto:" URI limits the handlers to mail
                                // apps. The fetched address goes in EXTRA_EMAIL as a one-element
                                // array.
                                Intent email = new Intent(Intent.ACTION_SENDTO);
                                email.setData(Uri.parse("mailto:"));
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{returnDataMail});
                                email.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                                email.putExtra(Intent.EXTRA_TEXT, bodyText);

                                if (dialogWait.isShowing()) {
                                    dialogWait.cancel();
                                }
                                startActivity(Intent.createChooser(email, getString(R.string.main_choose_mail)));

                            } else {
                                //Cancel Dialog:
                                if (dialogWait.isShowing()) {
                                    dialogWait.cancel();
                                }
                                baseClass.shortMessage(getString(R.string.base_data));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            //Cancel Dialog:
                            if (dialogWait.isShowing()) {
                                dialogWait.cancel();
                            }
                            Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
                        }
                    });
                });

                //Cancel Dialog:
                findDialogNoBtn.setOnClickListener(v -> {
                    if (dialogFeedBack.isShowing()) {
                        dialogFeedBack.cancel();
                    }
                });

            } else { baseClass.shortMessage(getString(R.string.base_net)); }

        } else if (item.getItemId() == R.id.menu_main_exit) {
            // The exit item reuses the back-button confirmation instead of closing at once.
            onBackPressed();
        }
        return true;
    }

    //Restrict Access for Blocked Users:
    private void isUserBlocked() {
        // Reads only the stored flag and never the network. When the flag is set, it hides chat
        // and training, shows the block message, and resets both usernames to the placeholders.
        // Repeated calls leave the same state, so calling it from onCreate, onStart, onResume and
        // the chat handlers is harmless.
        SharedPreferences blockPreferences = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        boolean chatBlocked = blockPreferences.getBoolean("Chat BLOCKED", false);
        if (chatBlocked) {

            //visibility:
            this.main_chat.setVisibility(View.GONE);
            this.main_training.setVisibility(View.GONE);
            this.block_message.setVisibility(View.VISIBLE);

            //Reset Usernames:
            SharedPreferences usernamePreferences = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
            SharedPreferences.Editor usernameEditor = usernamePreferences.edit();
            usernameEditor.putString("German_Username", "Unknown User:");
            usernameEditor.putString("Arab_Username", "مستخدم غير معروف:");
            usernameEditor.apply();
        }
    }

    //Send Messages for Users
    private void isMessage() {
        // Does nothing offline. Otherwise it reads FIRE_BASE/Messages once, and when "State" is
        // exactly "yes" and "Link" differs from the stored Old_Link, it opens the link and stores
        // it. Example: Old_Link X and remote Link Y opens Y and stores Y; on the next check Link
        // is still Y, so nothing opens.
        if (baseClass.isConnected()) {
            final DatabaseReference ourMessage = FirebaseDatabase.getInstance().getReference()
                    .child(FIRE_BASE).child("Messages");
            ourMessage.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {

                        //Message Link:
                        final Object linkMessages = dataSnapshot.child("Link").getValue();
                        // Both "Link" and "State" are expected to exist whenever the Messages node
                        // exists.
                        final String messageLink = Objects.requireNonNull(linkMessages).toString();

                        //Message State:
                        final Object stateMessages = dataSnapshot.child("State").getValue();
                        final String messageState = Objects.requireNonNull(stateMessages).toString();

                        SharedPreferences referenceMessages = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
                        final String getLink = referenceMessages.getString("Old_Link", getString(R.string.app_more));

                        // The "yes" comparison is case-sensitive, so a State of "Yes" opens
                        // nothing.
                        if (!messageLink.equals(getLink) && messageState.equals("yes")) {
                            Intent mMessage = new Intent(Intent.ACTION_VIEW);
                            mMessage.setData(Uri.parse(messageLink));
                            startActivity(mMessage);

                            // Old_Link is written only after startActivity, so a link is recorded
                            // only on the path that tried to open it.
                            SharedPreferences mMessages = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editMessages = mMessages.edit();
                            editMessages.putString("Old_Link", messageLink);
                            editMessages.apply();
                        }

                    } else {
                        // A missing Messages node shows a long base_data message, and that can
                        // happen on every start and resume.
                        baseClass.longMessage(getString(R.string.base_data));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
                }
            });
        }
    }

    //Method Send Button ID
    private void goToSections(String identifierID) {
        //Send the Button title to the next activity:
        Intent mainToSections = new Intent(getApplicationContext(), KSectionsActivity.class);
        // The identifier is the only data passed on, as "SECTION_NAME". The three goTo helpers
        // differ only in which activity they open.
        mainToSections.putExtra("SECTION_NAME", identifierID);
        startActivity(mainToSections);
    }

    //Method Send Button ID
    private void goToSectionsTwo(String identifierID) {
        //Send the Button title to the next activity:
        Intent mainToSectionsTwo = new Intent(getApplicationContext(), KSectionsTwoActivity.class);
        mainToSectionsTwo.putExtra("SECTION_NAME", identifierID);
        startActivity(mainToSectionsTwo);
    }

    //Method Send Button ID
    private void goToDoubleSections(String identifierID) {
        //Send the Button title to the next activity:
        Intent mainToSectionsDouble = new Intent(getApplicationContext(), MSectionsDoubleActivity.class);
        mainToSectionsDouble.putExtra("SECTION_NAME", identifierID);
        startActivity(mainToSectionsDouble);
    }

    //Public Chat Room
    public void mainPublicChat(View view) {
        // Requires network, then both stored usernames changed from their placeholders and a
        // signed-in FirebaseAuth user. If any of the three is missing, the user goes to
        // GRegisterActivity instead.
        if (this.baseClass.isConnected()) {
            //String:
            SharedPreferences names = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
            this.german_username = names.getString("German_Username", "Unknown User:");
            this.arab_username = names.getString("Arab_Username", "مستخدم غير معروف:");

            //user account:
            final FirebaseUser mUser = this.registerAuth.getCurrentUser();

            //check sign in:
            if (this.german_username.equals("Unknown User:") || this.arab_username.equals("مستخدم غير معروف:") || mUser == null) {

                Intent registerActivity = new Intent(BMainActivity.this, GRegisterActivity.class);
                // EXTRA_CHAT_ARAB tells the next screen that the public chat asked for it;
                // mainTraining sends EXTRA_CHAT_GERMAN for the training room.
                registerActivity.putExtra("EXTRA_CHAT_INT", GRegisterActivity.EXTRA_CHAT_ARAB);
                startActivity(registerActivity);
            } else {


                // Uses the in-memory blacklist from the latest onStart read. On a match the
                // onStart callback has already stored the flag, so isUserBlocked hides the buttons
                // right away.
                if (blackList.contains(this.userID)) {
                    Toast.makeText(BMainActivity.this, this.getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();

                    //check if blocked:
                    this.isUserBlocked();
                } else {
                    Intent chatActivity = new Intent(BMainActivity.this, HChatActivity.class);
                    chatActivity.putExtra("EXTRA_CHAT_INT", GRegisterActivity.EXTRA_CHAT_ARAB);
                    // The same chat extra used for registration is passed to the chat screen, so
                    // both see which room was requested.
                    startActivity(chatActivity);
                }
            }

        } else { this.baseClass.shortMessage(this.getString(R.string.base_net)); }
    }

    //Training Chat Room
    public void mainTraining(View view) {
        // Mirrors mainPublicChat but opens ITrainingActivity, and both the registration and
        // training intents carry EXTRA_CHAT_GERMAN.
        if (this.baseClass.isConnected()) {
            //String:
            SharedPreferences names = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
            this.german_username = names.getString("German_Username", "Unknown User:");
            this.arab_username = names.getString("Arab_Username", "مستخدم غير معروف:");

            //user account:
            final FirebaseUser mUser = this.registerAuth.getCurrentUser();

            //check sign in:
            if (this.german_username.equals("Unknown User:") || this.arab_username.equals("مستخدم غير معروف:") || mUser == null) {

                Intent registerActivity = new Intent(BMainActivity.this, GRegisterActivity.class);
                registerActivity.putExtra("EXTRA_CHAT_INT", GRegisterActivity.EXTRA_CHAT_GERMAN);
                startActivity(registerActivity);

            } else {

                if (blackList.contains(this.userID)) {
                    Toast.makeText(BMainActivity.this, this.getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();

                    //check if blocked:
                    this.isUserBlocked();
                } else {
                    Intent chatActivity = new Intent(BMainActivity.this, ITrainingActivity.class);
                    chatActivity.putExtra("EXTRA_CHAT_INT", GRegisterActivity.EXTRA_CHAT_GERMAN);
                    startActivity(chatActivity);
                }
            }

        } else { this.baseClass.shortMessage(this.getString(R.string.base_net)); }

    }

    //Grammar
    public void mainGrammar(View view) {
        // Grammar uses the second sections screen with identifier "G".
        goToSectionsTwo("G");
    }

    //Sections:
    public void mainA1(View view) {
        // A1, A2, B1 and C1 open KSectionsActivity with their level code.
        goToSections("A1");
    }
    public void mainA2(View view) {
        goToSections("A2");
    }
    public void mainB1(View view) {
        goToSections("B1");
    }
    public void mainB2(View view) {
        // B2 is the one level sent to the second sections screen, using identifier "B2_A".
        goToSectionsTwo("B2_A");
    }
    public void mainC1(View view) {
        goToSections("C1");
    }
    public void mainC2(View view) {
        // C2 opens nothing and shows the main_soon message.
        this.baseClass.longMessage(this.getString(R.string.main_soon));
    }

    //Books
    public void mainBook(View view) {
        // Books open the first sections screen with identifier "Q".
        goToSections("Q");
    }

    //Stories
    public void mainStories(View view) {
        // Stories use the double-sections screen with identifier "S_Story".
        goToDoubleSections("S_Story");
    }

    //Speech
    public void mainSpeech(View view){
        // The dialog's show listener resets the rate and clears the text each time it opens.
        this.dialogSpeech.show();
    }

    //Exams:
    public void mainExams(View view) {
        // Exams only show the main_soon message.
        this.baseClass.longMessage(this.getString(R.string.main_soon));
    }

    //Settings:
    public void mainSettings(View view) {
        Intent mSettings = new Intent(this, CSettingsActivity.class);
        startActivity(mSettings);
    }

    //Archive:
    public void mainArchive(View view) {
        Intent mArchive = new Intent(this, JArchivesActivity.class);
        startActivity(mArchive);
    }

    //-----------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------
    //AdMob Objects:
    //Responsible for the European States:
    private void checkForConsent() {
        // Asks the consent SDK for this publisher's status. In the EEA or an unknown location,
        // PERSONALIZED stores consent with code 1 and a personalized banner, NON_PERSONALIZED
        // stores consent with code 2 and a non-personalized banner, and UNKNOWN stores no consent
        // with code 3 and opens the form. Outside the EEA, code 0 and a personalized banner. A
        // failed update only closes the spinner and logs.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.admob_publisher)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // isRequestLocationInEeaOrUnknown is also true when the location cannot be
                // determined, so an unknown location is handled like the EEA.
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {

                    //String from Checkbox European:
                    setEuropean(true);

                    // User in EU hence private ads
                    switch (consentStatus) {
                        case PERSONALIZED:

                            //Before create AdMob Ads:
                            setConsent(true);

                            //String Consent:
                            setAdMobEUConsentState(1);

                            if (dialogWait.isShowing()) {
                                dialogWait.dismiss();
                            }

                            //Personalized AdMob Ads:
                            createPersonalizedBannerAd();

                            break;
                        case NON_PERSONALIZED:

                            //Before create AdMob Ads:
                            setConsent(true);

                            //String Consent:
                            setAdMobEUConsentState(2);

                            if (dialogWait.isShowing()) {
                                dialogWait.dismiss();
                            }

                            //Non-Personalized AdMob Ads:
                            createNonPersonalizedBannerAd();

                            break;
                        // For UNKNOWN, dialogWait stays up; requestConsent's callbacks dismiss it
                        // when the form opens or fails.
                        case UNKNOWN:

                            //Before create AdMob Ads:
                            setConsent(false);

                            //String Consent:
                            setAdMobEUConsentState(3);

                            //Consent Message and Stop Create me Ads:
                            requestConsent();

                            break;
                    }
                } else {

                    //String from Checkbox European:
                    setEuropean(false);

                    //Before create AdMob Ads:
                    setConsent(true);

                    //String Consent:
                    setAdMobEUConsentState(0);

                    if (dialogWait.isShowing()) {
                        dialogWait.dismiss();
                    }

                    // User not in EU
                    createPersonalizedBannerAd();

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // With no status, no banner is requested and the consent preferences keep their
                // earlier values.
                if (dialogWait.isShowing()) {
                    dialogWait.dismiss();
                }
                Log.d(MAIN_ACTIVITY_TAG, errorDescription);
            }
        });
    }

    //AdMob EU Consent Information:
    private void requestConsent() {

        //Privacy Link:
        URL privacyUrl = null;
        // If the privacy string is not a valid URL, the exception is only printed and privacyUrl
        // stays null when passed to the builder.
        try {
            privacyUrl = new URL(getString(R.string.admob_privacy));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The form offers both personalized and non-personalized choices. Loading is asynchronous,
        // so show is called only from onConsentFormLoaded.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (form !=null) {
                            // form is assigned before load is called below, so it is already set
                            // when this callback runs.
                            form.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        if (dialogWait.isShowing()) {
                            dialogWait.dismiss();
                        }

                        // The spinner is dismissed once the form is on screen, and a long
                        // main_admob_first message goes with it.
                        baseClass.longMessage(getString(R.string.main_admob_first));
                    }

                    // Closing the form always records consent as true. Each choice stores its code
                    // and loads a banner; an UNKNOWN close is stored as code 3 but set in the SDK
                    // as NON_PERSONALIZED, so a closed form always leads to some banner.
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.

                        //Before create AdMob Ads:
                        setConsent(true);

                        switch (consentStatus) {
                            case PERSONALIZED:

                                //String Consent:
                                setAdMobEUConsentState(1);
                                // Writing the choice back to ConsentInformation means a later
                                // checkForConsent gets this status instead of UNKNOWN, so the form
                                // is not shown again.
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);

                                //Personalized AdMob Ads:
                                createPersonalizedBannerAd();

                                break;
                            case NON_PERSONALIZED:

                                //String Consent:
                                setAdMobEUConsentState(2);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                                //Non-Personalized AdMob Ads:
                                createNonPersonalizedBannerAd();

                                break;
                            case UNKNOWN:

                                //String Consent:
                                setAdMobEUConsentState(3);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                                //Non-Personalized AdMob Ads:
                                createNonPersonalizedBannerAd();

                                break;
                        }

                    }

                    // An error records consent as false, so the next online launch shows
                    // dialogWait again and checkForConsent retries.
                    @Override
                    public void onConsentFormError(String errorDescription) {

                        //Before create AdMob Ads:
                        setConsent(false);

                        if (dialogWait.isShowing()) {
                            dialogWait.dismiss();
                        }
                        Log.d(MAIN_ACTIVITY_TAG, errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // Load the ConsentForm
        form.load();

    }

    /**
     * The "npa" extra set to "1" is the AdMob adapter's request for non-personalized ads.
     */
    private Bundle getBundleAds() {
        Bundle extra = new Bundle();
        extra.putString("npa", "1");

        return extra;
    }
    /**
     * MobileAds.initialize is asynchronous; the banner is requested from its completion callback
     * so loading starts only after initialization. Each call initializes again and reloads the
     * same main_banner view.
     */
    private void createPersonalizedBannerAd() {

        //Initial:
        MobileAds.initialize(this, initializationStatus -> {

            //AdView:
            AdView mBasicAd = findViewById(R.id.main_banner);

            //Request Banner:
            AdRequest adRequest = new AdRequest.Builder().build();

            //Load Banner Ad:
            mBasicAd.loadAd(adRequest);
        });
    }
    /**
     * Identical to the personalized path except that the npa bundle is attached as network extras
     * for AdMobAdapter.
     */
    private void createNonPersonalizedBannerAd() {

        //Initial:
        MobileAds.initialize(this, initializationStatus -> {

            //AdView:
            AdView mBasicAd = findViewById(R.id.main_banner);

            //Request Banner:
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                    .build();

            //Load Banner Ad:
            mBasicAd.loadAd(adRequest);
        });
    }
    //-----------------------------------------------------------------------------------------------------------

    //My AD Method.
    private void loadPersonalAd() {

        // Reads every child under "Applications Ads" once. Each child adds its fields A to D to
        // the name, description, image and link lists in that order, and a random entry is then
        // displayed.
        final DatabaseReference ourAd = FirebaseDatabase.getInstance().getReference()
                .child("Applications Ads");
        ourAd.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    // All four lists are cleared together so their indexes stay aligned after a
                    // reload.
                    my_ad_array_name.clear();
                    my_ad_array_desc.clear();
                    my_ad_array_img.clear();
                    my_ad_array_link.clear();

                    for (DataSnapshot data: dataSnapshot.getChildren()) {

                        final Object getName = data.child("A").getValue();
                        // Every child is expected to carry all four fields A to D, and each value
                        // is kept as its string form.
                        final String returnName = Objects.requireNonNull(getName).toString();
                        my_ad_array_name.add(returnName);

                        final Object getDesc = data.child("B").getValue();
                        final String returnDesc = Objects.requireNonNull(getDesc).toString();
                        my_ad_array_desc.add(returnDesc);

                        final Object getImg = data.child("C").getValue();
                        final String returnImg = Objects.requireNonNull(getImg).toString();
                        my_ad_array_img.add(returnImg);

                        final Object getLink = data.child("D").getValue();
                        final String returnLink = Objects.requireNonNull(getLink).toString();
                        my_ad_array_link.add(returnLink);
                    }

                    // If the node exists but has no children, the strip is neither shown nor
                    // filled.
                    if (my_ad_array_name.size() != 0) {

                        //Random:
                        Random generator = new Random();
                        // nextInt(n) returns a value from 0 to n-1. With three apps the start
                        // index is 0, 1 or 2, and myAdBack and myAdNext step from there.
                        my_ad_num = generator.nextInt(my_ad_array_name.size());

                        // The strip is made visible before its fields are filled.
                        my_ad_layout.setVisibility(View.VISIBLE);

                        my_ad_name.setText(my_ad_array_name.get(my_ad_num));
                        my_ad_description.setText(my_ad_array_desc.get(my_ad_num));

                        final Uri uriResult = Uri.parse(my_ad_array_img.get(my_ad_num));
                        // Picasso loads the image asynchronously and shows banner_vector_time
                        // until it arrives.
                        Picasso.with(BMainActivity.this)
                                .load(uriResult)
                                .placeholder(R.drawable.banner_vector_time)
                                .into(my_ad_img);
                        my_ad_link = my_ad_array_link.get(my_ad_num);
                    }

                } else {
                    // A missing node hides the strip.
                    my_ad_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });
    }
    /**
     * Shows entry ad_number from the parallel lists and points my_ad_link at it. myAdBack and
     * myAdNext keep the index within the list bounds; empty lists show base_data instead.
     */
    private void loadMoreAd(final int ad_number) {
        //-------------------------------------------------------------------------------------------------------------------------------------------------------
        if (my_ad_array_name.size() != 0) {

            my_ad_name.setText(my_ad_array_name.get(ad_number));
            my_ad_description.setText(my_ad_array_desc.get(ad_number));

            final Uri uriResult = Uri.parse(my_ad_array_img.get(ad_number));
            Picasso.with(BMainActivity.this)
                    .load(uriResult)
                    .placeholder(R.drawable.banner_vector_time)
                    .into(my_ad_img);
            my_ad_link = my_ad_array_link.get(ad_number);

        } else {
            baseClass.shortMessage(getString(R.string.base_data));
        }
        //-------------------------------------------------------------------------------------------------------------------------------------------------------
    }

    //My AD:
    //More Android Apps:
    public void myPersonalAd(View view) {
        // Opens the more-apps dialog only when online, since confirming opens my_ad_link in a
        // viewer.
        if (this.baseClass.isConnected()){
            this.moreAppsDialog.show();
        } else { this.baseClass.shortMessage(getString(R.string.base_net)); }
    }

    //My Banner Image:
    private void loadMyBanner() {
        //Banner Image:
        final DatabaseReference myBanner = FirebaseDatabase.getInstance().getReference()
                .child(FIRE_BASE).child("My Banner");
        // Reads FIRE_BASE/"My Banner" once and keeps its four string fields. The image is shown
        // only when "Link Image" is not a single space " " and "State Banner" is not "no".
        // Example: State Banner "yes" with an image address shows it; Link Image " " hides the
        // banner.
        myBanner.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // If the node is missing, the banner keeps whatever visibility it already had.
                if (dataSnapshot.exists()) {

                    //String State Banner:
                    final Object stateBanner = dataSnapshot.child("State Banner").getValue();
                    my_banner_state = Objects.requireNonNull(stateBanner).toString();

                    //String Link Image:
                    final Object imageBanner = dataSnapshot.child("Link Image").getValue();
                    my_banner_link_img = Objects.requireNonNull(imageBanner).toString();

                    //String Link Base:
                    final Object baseBanner = dataSnapshot.child("Link Base").getValue();
                    my_banner_link_base = Objects.requireNonNull(baseBanner).toString();

                    //String State Link:
                    final Object stateBannerLink = dataSnapshot.child("State Link").getValue();
                    my_banner_link_state = Objects.requireNonNull(stateBannerLink).toString();

                    if (my_banner_link_img != null && !my_banner_link_img.equals(" ") && !my_banner_state.equals("no")) {

                        // The image loads asynchronously, and the view is made visible on the next
                        // line before the image arrives.
                        final Uri uriResult = Uri.parse(my_banner_link_img);
                        Picasso.with(BMainActivity.this)
                                .load(uriResult)
                                .into(my_banner_img);

                        my_banner_img.setVisibility(View.VISIBLE);

                    } else {
                        my_banner_img.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });
    }
    /**
     * Offers to open the banner target only when "Link Base" is set, is not a single space " ",
     * and "State Link" is not "no". Otherwise it shows my_ad_no_link, which is also what happens
     * before any banner read has succeeded.
     */
    public void myBannerClick(View view) {

        if (my_banner_link_base != null && !my_banner_link_base.equals(" ") && !my_banner_link_state.equals("no")) {

            //Dialog Banner:
            final Dialog dialogBanner = new Dialog(this);
            dialogBanner.setContentView(R.layout.private_dialog_base);
            dialogBanner.setCanceledOnTouchOutside(false);

            //Full Screen:
            dialogBanner.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
            dialogBanner.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

            final TextView findDialogMessage = dialogBanner.findViewById(R.id.dialog_base_message);
            final Button findDialogOkBtn = dialogBanner.findViewById(R.id.dialog_base_ok);
            final Button findDialogNoBtn = dialogBanner.findViewById(R.id.dialog_base_no);

            //Message:
            findDialogMessage.setText(getString(R.string.dialog_banner));
            dialogBanner.show();

            //Open Banner Link:
            findDialogOkBtn.setOnClickListener(v -> {
                if (dialogBanner.isShowing()) {
                    dialogBanner.cancel();
                }

                // Opens the my_banner_link_base value current at click time, which a later
                // loadMyBanner may have replaced.
                Intent mBanner = new Intent(Intent.ACTION_VIEW);
                mBanner.setData(Uri.parse(my_banner_link_base));
                startActivity(mBanner);

            });

            //Cancel Dialog:
            findDialogNoBtn.setOnClickListener(v -> {
                if (dialogBanner.isShowing()) {
                    dialogBanner.cancel();
                }
            });
        } else {
            Toast.makeText(BMainActivity.this, R.string.my_ad_no_link, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Steps one entry back. At index 0 it shows my_ad_in_start instead; for example index 2 moves
     * to 1 and redisplays.
     */
    public void myAdBack(View view) {
        if (this.baseClass.isConnected()) {

            if (my_ad_num != 0) {
                my_ad_num --;
                this.loadMoreAd(my_ad_num);
            } else {
                this.baseClass.shortMessage(getString(R.string.my_ad_in_start));
            }


        } else { this.baseClass.longMessage(getString(R.string.base_net)); }
    }
    /**
     * Steps one entry forward until the last index, size - 1. With three entries, index 2 shows
     * my_ad_in_end instead of advancing.
     */
    public void myAdNext(View view) {
        if (this.baseClass.isConnected()) {

            if (my_ad_num != my_ad_array_name.size()-1) {
                my_ad_num++;
                this.loadMoreAd(my_ad_num);
            } else {
                this.baseClass.shortMessage(getString(R.string.my_ad_in_end));
            }
        } else { this.baseClass.longMessage(getString(R.string.base_net)); }
    }

    //-----------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------
    public void mainExit(View view) {
        // The exit button goes through the same confirmation as the back button.
        onBackPressed();
    }
    //-----------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------
}
