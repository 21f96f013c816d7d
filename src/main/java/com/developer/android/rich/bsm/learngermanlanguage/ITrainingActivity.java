/*
 * Runs one German-practice chat room on Firebase Realtime Database. onCreate picks and stores a
 * room number from 0 to 2 and attaches a child listener. Through loadChat, that listener appends
 * each message to four parallel lists shown by MyAdapter. After every added or changed message it
 * also re-reads the Blacklist node, so blockUser can close the screen for a listed device. Sending
 * goes through trainingSendMessage and sendMessage and spends a message allowance stored in
 * SharedPreferences (default 50) and mirrored in x_messages. When the allowance runs low, the same
 * offer (rewarded ad for 50, interstitial for 15, or a free 10, the last two only below 8) is
 * reachable from the zero-count dialog, the menu and trainingSeeAd, while ads load after MobileAds
 * initializes and reload after each dismissal.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * State lives in fields shared by the lifecycle methods, the Firebase and ad callbacks, and the
 * click handlers. All of these run on the main thread, so the lists and counters are changed
 * without locking.
 */
public class ITrainingActivity extends AppCompatActivity {

    // Chat
    public static final String FIRE_TRAINING_GROUP = "Training Rooms";
    /**
     * Prefix of the room key: onCreate appends the room number and a closing parenthesis, so room
     * 1 becomes the child Training Room (1) under the Training Rooms group.
     */
    public static final String FIRE_TRAINING_ROOM = "Training Room (";
    /**
     * SharedPreferences key for the chosen chat name; blockUser overwrites it with the placeholder
     * below.
     */
    public static final String DATABASE_USERNAME_GERMAN = "German_Username";
    /**
     * Placeholder meaning no chat name has been chosen; onStart and onStop compare the stored name
     * against it and skip the join and leave notices when they match.
     */
    public static final String DATABASE_USERNAME_GERMAN_VALUE = "Unknown User:";
    /**
     * Flag key in the LearnGermanFirst preferences; it reads true by default until the first-run
     * notice dialog has been shown.
     */
    public static final String DATABASE_CHAT_INVITATION = "CHAT_INVITATION";
    /**
     * One-time flags for the join and leave notices: each notice is posted at most once while its
     * flag is unset, then the flag is stored as false.
     */
    public static final String DATABASE_CHAT_GERMAN_START = "GERMAN_CHAT_START";
    public static final String DATABASE_CHAT_GERMAN_STOP = "GERMAN_CHAT_STOP";
    // Google
    private String googleName = "Default";
    /**
     * Both Google values go into the gog field of every sent message. They stay Default when no
     * account is signed in, and the email is replaced by a stored user_mail value whenever one
     * differs from the preference default.
     */
    private String googleMail = "Default";
    // Objects
    private ListView list;
    /**
     * edit_message is enabled only while the allowance is nonzero, and the list click handler
     * checks that state before preparing a reply.
     */
    private EditText edit_message;
    private TextView txt_answer;
    private LinearLayout linear_answer;
    private LinearLayout linear_information;
    private LinearLayout linear_chat;
    private LinearLayout linear_block;
    /**
     * Mirrors the information panel: 0 means hidden, nonzero means shown. Each place that changes
     * the panel's visibility also sets or bumps this value, which is what the info menu item reads
     * to decide whether to show or hide.
     */
    private int x_information = 0;
    // Your Messages
    private TextView txt_count;
    private TextView txt_messages;
    /**
     * Cached copy of the MessagesCount preference. Most handlers re-read the preference before
     * using it, and updateMessagesCount refreshes this field after each write.
     */
    private int x_messages = 0;
    // ArrayList and Adapter
    private static final String TRAINING_ACTIVITY_TAG = "TRAINING_ACTIVITY_TAG";
    /**
     * array_names, array_answers, array_messages and array_ids are parallel: loadChat appends to
     * all four together and clears all four together, so one index names one message in each list.
     */
    private final ArrayList<String> array_names = new ArrayList<>();
    private final ArrayList<String> array_answers = new ArrayList<>();
    private final ArrayList<String> array_messages = new ArrayList<>();
    // User ID
    private String userID = "default";
    /**
     * Read from preferences in onCreate, before onStart runs. It is sent as the message sender
     * name and used by MyAdapter to right-align rows whose name matches.
     */
    private String german_username;
    /**
     * The room node chosen in onCreate; sendMessage writes under it, the child listener watches
     * it, and loadChat may delete it once the history grows large.
     */
    private DatabaseReference reference;
    /**
     * Sender device ids per message. They are not handed to MyAdapter and are read only by the
     * long-click handler that copies a message's code.
     */
    private final ArrayList<String> array_ids = new ArrayList<>();
    // Classes
    private ZipBaseClass base;
    private InputMethodManager imm;
    /**
     * Built once in onCreate and shown when the allowance reaches zero after a send; its OK button
     * leads into the ad offer.
     */
    private Dialog message_dialog;
    /**
     * Shown while the report handler waits for the developer address from Firebase and closed in
     * every outcome of that read.
     */
    private Dialog wait_dialog;
    // Runnable
    private FrameLayout btn_send;
    /**
     * Used only to post runnable, which re-enables the send button after the throttle delay.
     */
    private Handler handler;
    /**
     * Kept so onDestroy can detach exactly the listener that onCreate attached.
     */
    private ChildEventListener chatListener;
    // Ads Object
    private InterstitialAd MyInterstitialAd;
    private RewardedAd MyRewardedAd;

    // Black List
    private ArrayList<String> blackList;
    private DatabaseReference blackReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode. The same flags are applied again in
        // onResume and whenever one of the dialogs below is cancelled or dismissed.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.i_training_activity);

        // Get Training Room Number
        if (getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("Chat Randoms", HChatActivity.DATABASE_CHAT_RANDOM_DEFAULT) == HChatActivity.DATABASE_CHAT_RANDOM_DEFAULT) {
            int x_random = new Random().nextInt(3); // Max is not included.
            SharedPreferences.Editor editor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
            editor.putInt("Chat Randoms", x_random);
            editor.apply();
        }
        // Read back after the possible write: apply updates the in-memory preferences at once, so
        // the freshly saved number is seen here even before it reaches disk.
        int x_train_number = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("Chat Randoms", HChatActivity.DATABASE_CHAT_RANDOM_DEFAULT);

        // ANDROID_ID identifies this device in each message's idd field and is what the blacklist
        // entries are matched against.
        @SuppressLint("HardwareIds") String androidID = Settings.Secure.getString(ITrainingActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        userID = androidID;

        // A signed-in Google account supplies the display name and email for the gog field;
        // without one the Default values remain.
        GoogleSignInAccount google = GoogleSignIn.getLastSignedInAccount(ITrainingActivity.this);
        if (google != null) {
            googleName = google.getDisplayName();
            googleMail = google.getEmail();
        }
        // A stored user_mail wins over the account email, for example when the preference holds
        // another address it replaces googleMail; the default placeholder leaves googleMail
        // unchanged.
        String getGoogleMail = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getString("user_mail", "default@gmail.com");
        if (!getGoogleMail.equals("default@gmail.com")) {
            googleMail = getGoogleMail;
        }

        /* ZipBaseClass */
        base = new ZipBaseClass(getApplicationContext());

        // Set The ToolBar Here, Not in XML File.
        Toolbar my_toolbar = findViewById(R.id.training_toolbar);
        setSupportActionBar(my_toolbar);
        // setSupportActionBar has just installed the toolbar, so requireNonNull only guards. The
        // up arrow arrives in onOptionsItemSelected as android.R.id.home.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Objects.
        list = findViewById(R.id.training_list);
        edit_message = findViewById(R.id.training_message);
        txt_answer = findViewById(R.id.training_answer);
        linear_answer = findViewById(R.id.training_layout_answer);
        linear_information = findViewById(R.id.training_linear_information);
        linear_chat = findViewById(R.id.training_layout_chat);
        linear_block = findViewById(R.id.training_layout_block);
        /* Your Messages */
        txt_count = findViewById(R.id.training_your_message_count);
        txt_messages = findViewById(R.id.training_your_messages);

        /* THE SEND BUTTON */
        btn_send = findViewById(R.id.training_btn_send);

        /* Show the chat notice the first time only. */
        SharedPreferences x_first = getSharedPreferences("LearnGermanFirst", MODE_PRIVATE);
        // The flag defaults to true, so the notice dialog appears the first time this screen is
        // opened on the device.
        boolean x_check = x_first.getBoolean(DATABASE_CHAT_INVITATION, true);
        if (x_check) {
            final Dialog dialog = new Dialog(ITrainingActivity.this);
            dialog.setContentView(R.layout.private_dialog_notice);
            dialog.setCanceledOnTouchOutside(false);

            // Both close paths restore the immersive flags, because closing the dialog returns
            // focus to the activity window.
            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog.setOnDismissListener(dialog12 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView txt_title = dialog.findViewById(R.id.dialog_notice_title);
            TextView txt_message = dialog.findViewById(R.id.dialog_notice_message);
            Button btn_ok = dialog.findViewById(R.id.dialog_notice_button);
            txt_title.setText(R.string.base_notice);
            txt_message.setText(R.string.chat_advice_message);
            btn_ok.setText(R.string.base_done);

            btn_ok.setOnClickListener(v -> dialog.cancel());
            dialog.show();

            // The flag is cleared right after show rather than on OK, so the notice is not
            // repeated even if the screen is left while the dialog is still open.
            SharedPreferences.Editor editor = x_first.edit();
            editor.putBoolean(DATABASE_CHAT_INVITATION, false);
            editor.apply();
        }

        // Read German_Username.
        german_username = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getString(DATABASE_USERNAME_GERMAN, DATABASE_USERNAME_GERMAN_VALUE);

        // Messages Count.
        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
        // Sets up input for the stored allowance, which is 50 on first use. A nonzero count shows
        // the number, hides the info panel and enables typing; zero shows the panel with the
        // no-messages text and disables the field.
        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));

            // The visibility check keeps x_information in step with the panel, so it is only reset
            // when the panel was actually shown.
            if (linear_information.getVisibility() == View.VISIBLE) {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
            edit_message.setHint(R.string.change_chat_hint_german);
            edit_message.setEnabled(true);
        } else {
            if (linear_information.getVisibility() == View.GONE) {
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            }
            edit_message.setHint(R.string.chat_no_messages_button);
            txt_messages.setText(R.string.chat_no_messages_description);
            txt_count.setVisibility(View.GONE);
            edit_message.setEnabled(false);
        }

        /* Initialize the Mobile Ads SDK before loading ads. */
        MobileAds.initialize(ITrainingActivity.this, initializationStatus -> {
            // ------------ FULL SCREEN AD ----------------
            // ------------ REWARD AD ---------------------
            switch (getAdMobEUConsentState()) {
                // Consent states 0 and 1 load personalized requests, while 2 and 3 load requests
                // carrying the npa extra. Any other stored value loads nothing and leaves both ad
                // fields null, so the offer dialogs fall to the free branch.
                case 0:
                case 1:
                    createPersonalizedInterstitialAd();
                    createPersonalizedRewardAd();
                    break;
                case 2:
                case 3:
                    createNonPersonalizedInterstitialAd();
                    createNonPersonalizedRewardAd();
                    break;

            }

        });

        // Runnable
        handler = new Handler();

        /* Input Method Manager. */
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        /* Dialog. */
        message_dialog = new Dialog(ITrainingActivity.this);
        // The dialog is built once here and reused by trainingSendMessage each time the allowance
        // runs out.
        message_dialog.setContentView(R.layout.private_dialog_notice);
        message_dialog.setCanceledOnTouchOutside(false);

        message_dialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        message_dialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        /* Button Inside The Dialog. */
        Button btn_ok = message_dialog.findViewById(R.id.dialog_notice_button);
        // OK on the zero-allowance dialog. After closing it, this offers a rewarded ad if one is
        // loaded, otherwise an interstitial if one is loaded and fewer than 8 messages remain,
        // otherwise 10 free messages below 8; offline it only shows the network message.
        btn_ok.setOnClickListener(view -> {
            message_dialog.cancel();

            // Nothing is offered while base.isConnected() is false; only the network message is
            // shown.
            if (base.isConnected()) {

                // Show Reward ad only.
                if (MyRewardedAd != null) {
                    final Dialog dialog = new Dialog(ITrainingActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
                    Button btn_yes = dialog.findViewById(R.id.dialog_base_ok);
                    Button btn_no = dialog.findViewById(R.id.dialog_base_no);

                    txt_title.setText(getString(R.string.chat_reward_title));
                    txt_message.setText(getString(R.string.chat_reward_ad_description));
                    dialog.show();

                    btn_yes.setOnClickListener(view1 -> {
                        dialog.cancel();
                        // This callback runs only when the SDK reports the reward as earned. It
                        // re-reads the stored count and adds 50, so 0 becomes 50 and 3 becomes 53;
                        // closing the ad early grants nothing.
                        MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                            Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");

                            x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                            int x_final = x_messages + 50;
                            updateMessagesCount(x_final);

                            // Granting messages also hides the info panel, re-enables typing and
                            // brings up the keyboard, undoing what the zero-count path set.
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.change_chat_hint_german);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });

                    btn_no.setOnClickListener(view12 -> dialog.cancel());

                    // Show Interstitial ad only.
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                    // The interstitial is offered only below 8. With 5 left, accepting shows the
                    // ad and stores 20; with 8 or more only a notice is shown.
                    if (x_messages < 8) {
                        final Dialog dialog = new Dialog(ITrainingActivity.this);
                        dialog.setContentView(R.layout.private_dialog_base);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                        TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
                        Button btn_yes = dialog.findViewById(R.id.dialog_base_ok);
                        Button btn_no = dialog.findViewById(R.id.dialog_base_no);

                        txt_title.setText(getString(R.string.chat_no_reward));
                        txt_message.setText(getString(R.string.chat_ad_description));
                        dialog.show();

                        btn_yes.setOnClickListener(view2 -> {
                            dialog.cancel();
                            // show is called and the 15 messages are granted right away, without
                            // waiting for the ad to be dismissed.
                            MyInterstitialAd.show(ITrainingActivity.this);

                            int x_final = x_messages + 15;
                            updateMessagesCount(x_final);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.change_chat_hint_german);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });

                        btn_no.setOnClickListener(view13 -> dialog.cancel());

                    } else {
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }

                    // === No Ads ===
                } else {
                    // Fewer than 8 messages left
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                    // Without any loaded ad the grant is free but still limited to low counts: 0
                    // becomes 10 and 7 becomes 17, while at 8 or more nothing happens.
                    if (x_messages < 8) {
                        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                        int x_final = x_messages + 10;
                        updateMessagesCount(x_final);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.change_chat_hint_german);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" +
                                getString(R.string.chat_no_ads_2) + "\n" +
                                getString(R.string.base_try));
                    }
                }
            } else {
                base.longMessage(getString(R.string.base_net));
            }
        });

        // Black List Codes
        blackList = new ArrayList<>();
        // Blacklist is a top-level node whose children each carry an idd value; it is read in full
        // on every chat event below.
        blackReference = FirebaseDatabase.getInstance().getReference().child("Blacklist");

        /* ======================= Chat ======================== */
        // Chat System
        reference = FirebaseDatabase.getInstance().getReference()
                .child("Learn German Language").child("All Chats").child(FIRE_TRAINING_GROUP).child(FIRE_TRAINING_ROOM + x_train_number + ")");
        // Firebase calls onChildAdded once for every existing message when the listener attaches,
        // then once for each new one, so loadChat rebuilds the lists from the room's stored
        // history. The returned listener is kept for onDestroy.
        chatListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                loadChat(snapshot);
                // Each added message also triggers a one-shot read of the whole Blacklist node, so
                // a device listed while the room is open is closed on the next chat event.
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The list is replaced only when the node exists; if it is missing,
                        // blockUser runs against whatever the previous read left, which starts out
                        // empty.
                        if (snapshot.exists()) {
                            blackList.clear();
                            for (DataSnapshot shot : snapshot.getChildren()) {
                                // Every blacklist entry needs an idd child; an entry without one
                                // makes requireNonNull throw inside this callback.
                                String value_idd = Objects.requireNonNull(shot.child("idd").getValue()).toString();
                                blackList.add(value_idd);
                            }
                        }
                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // A changed message goes through loadChat too, which always appends, so the
                // changed entry shows up as an extra row rather than replacing its old one.
                loadChat(snapshot);
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            blackList.clear();
                            for (DataSnapshot shot : snapshot.getChildren()) {
                                String value_idd = Objects.requireNonNull(shot.child("idd").getValue()).toString();
                                blackList.add(value_idd);
                            }
                        }
                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            // Removals, including the whole-room delete that loadChat issues, do not touch the
            // local lists; loadChat clears those itself before deleting.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled listener is only logged; the screen keeps whatever messages it
                // already has.
                Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
            }
        });

        // Adapter
        MyAdapter adapter = new MyAdapter(array_names, array_answers, array_messages);
        list.setAdapter(adapter);
        // The lists are still empty here, so this only positions the list; loadChat scrolls to the
        // newest row as messages arrive.
        list.setSelection(array_names.size());

        // Item Click Answer.
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Replies are prepared only while typing is enabled. The quoted text is the sender
            // name and message joined by a space, and it stays in linear_answer until sent or
            // cancelled.
            if (edit_message.isEnabled()) {
                String x_name_message = array_names.get(position) + " " + array_messages.get(position);
                txt_answer.setText(x_name_message);
                linear_answer.setVisibility(View.VISIBLE);
                list.setSelection(array_names.size());
            }
        });
        // Item Click to copy the name.
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // Long press copies a line identifying the message and room, used for reports.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Joins name, device id and room number with equals signs; a message from device id
            // abc in room 2 gives its sender name followed by = abc = 2.
            String name = array_names.get(position) + " = " + array_ids.get(position) + " = " + x_train_number;
            ClipData data = ClipData.newPlainText(getString(R.string.app_name), name);
            clipboardManager.setPrimaryClip(data);
            base.shortMessage(getString(R.string.chat_code_copy));
            // Returning false leaves the long press unconsumed.
            return false;
        });

        /* ================ Wait Dialog ================ */
        wait_dialog = new Dialog(ITrainingActivity.this);
        // Built once and reused by trainingReport while it waits for the developer address.
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);

        wait_dialog.setOnCancelListener(dialog11 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        wait_dialog.setOnDismissListener(dialog13 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    @Override
    public void onBackPressed() {
        // Replaces the plain back action with a confirm dialog; the toolbar up arrow and
        // trainingBack both route here as well.
        final Dialog dialog = new Dialog(ITrainingActivity.this);
        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        dialog.setOnDismissListener(dialog12 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
        Button btn_exit = dialog.findViewById(R.id.dialog_base_ok);
        Button btn_no = dialog.findViewById(R.id.dialog_base_no);

        txt_message.setText(R.string.chat_exit_training);
        dialog.show();

        // Exit.
        btn_exit.setOnClickListener(view13 -> {
            dialog.cancel();

            // Show Ad if possible
            int x_ad = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("Show Ad num", 1);
            // An interstitial is shown only when the stored Show Ad num is a multiple of 5 and one
            // is loaded, for example 5 or 10 but not 1 or 6. replaceAdsNum runs only right after
            // an ad is shown here.
            if (x_ad % 5 == 0) {
                if (MyInterstitialAd != null) {
                    MyInterstitialAd.show(ITrainingActivity.this);
                    replaceAdsNum();
                } else {
                    Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
                }
            }

            // The activity finishes whether or not an ad was shown; the interstitial is displayed
            // over it as it closes.
            finish();
        });

        // Don't Exit
        btn_no.setOnClickListener(view14 -> dialog.cancel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen re-applies immersive mode, which the system can drop while the
        // activity is in the background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // to send the conversation that I have joined.
        if (!german_username.equals(DATABASE_USERNAME_GERMAN_VALUE)) {
            SharedPreferences x_first = getSharedPreferences("LearnGermanFirst", MODE_PRIVATE);
            boolean x_check = x_first.getBoolean(DATABASE_CHAT_GERMAN_START, true);
            if (x_check) {
                sendMessage(" ", getString(R.string.change_chat_join_german));

                SharedPreferences.Editor editor = x_first.edit();
                editor.putBoolean(DATABASE_CHAT_GERMAN_START, false);
                editor.apply();
            }
        }
        // On the first start blackList is still empty, so this check only takes effect once the
        // Blacklist read has filled it and the activity starts again.
        blockUser();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // to send the conversation that I have left.
        if (!german_username.equals(DATABASE_USERNAME_GERMAN_VALUE)) {
            SharedPreferences x_first = getSharedPreferences("LearnGermanFirst", MODE_PRIVATE);
            boolean x_check = x_first.getBoolean(DATABASE_CHAT_GERMAN_STOP, true);
            if (x_check) {
                sendMessage(" ", getString(R.string.change_chat_left_german));

                SharedPreferences.Editor editor = x_first.edit();
                editor.putBoolean(DATABASE_CHAT_GERMAN_STOP, false);
                editor.apply();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from touching btn_send after destroy, and
        // detaching chatListener stops loadChat and the blacklist reads for a finished activity.
        handler.removeCallbacks(runnable);
        reference.removeEventListener(chatListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate Menu.
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        // Returning true makes the inflated chat menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The super result is ignored; every path below returns true, marking the item as handled.
        super.onOptionsItemSelected(item);
        // Get its id.
        if (item.getItemId() == R.id.menu_chat_information) {
            // Toggles the information panel using x_information: from 0 it shows the panel and
            // sets 1, from any nonzero value it hides it and resets to 0.
            if (x_information == 0) {
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            } else {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
        } else if (item.getItemId() == R.id.menu_chat_ads) {
            // Same offer as the zero-allowance dialog's OK button: the rewarded ad for 50 first,
            // then the interstitial for 15 below 8, then 10 free below 8, or only the network
            // message when offline.
            if (base.isConnected()) {

                // Show Reward ad only.
                if (MyRewardedAd != null) {
                    final Dialog dialog = new Dialog(ITrainingActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
                    Button btn_yes = dialog.findViewById(R.id.dialog_base_ok);
                    Button btn_no = dialog.findViewById(R.id.dialog_base_no);

                    txt_title.setText(getString(R.string.chat_reward_title));
                    txt_message.setText(getString(R.string.chat_reward_ad_description));
                    dialog.show();

                    btn_yes.setOnClickListener(view -> {
                        dialog.cancel();
                        MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                            Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");

                            x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                            int x_final = x_messages + 50;
                            updateMessagesCount(x_final);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.change_chat_hint_german);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });

                    btn_no.setOnClickListener(view1 -> dialog.cancel());

                    // Show Interstitial ad only.
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                    if (x_messages < 8) {
                        final Dialog dialog = new Dialog(ITrainingActivity.this);
                        dialog.setContentView(R.layout.private_dialog_base);
                        dialog.setCanceledOnTouchOutside(false);

                        TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                        TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
                        Button btn_yes = dialog.findViewById(R.id.dialog_base_ok);
                        Button btn_no = dialog.findViewById(R.id.dialog_base_no);

                        txt_title.setText(getString(R.string.chat_no_reward));
                        txt_message.setText(getString(R.string.chat_ad_description));
                        dialog.show();

                        btn_yes.setOnClickListener(view -> {
                            dialog.cancel();
                            MyInterstitialAd.show(ITrainingActivity.this);

                            int x_final = x_messages + 15;
                            updateMessagesCount(x_final);

                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.change_chat_hint_german);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });

                        btn_no.setOnClickListener(view1 -> dialog.cancel());

                    } else {
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }

                    // === No Ads ===
                } else {
                    // Fewer than 8 messages left
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                    if (x_messages < 8) {
                        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                        int x_final = x_messages + 10;
                        updateMessagesCount(x_final);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.change_chat_hint_german);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" +
                                getString(R.string.chat_no_ads_2) + "\n" +
                                getString(R.string.base_try));
                    }
                }
            } else {
                base.longMessage(getString(R.string.base_net));
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow goes through the same confirm-before-exit dialog as the back
            // key.
            onBackPressed();
        }
        return true;
    }

    /**
     * Stored consent state, default 0, which selects personalized requests; the callers act only
     * on the values 0 to 3.
     */
    private int getAdMobEUConsentState() {
        return getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("EU Consent", 0);
    }

    /**
     * Advances the counter checked by onBackPressed and wraps it: 4 becomes 5, and 99 becomes 100,
     * which is reset to 1, so stored values stay between 1 and 99.
     */
    private void replaceAdsNum() {
        SharedPreferences getNum = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        int x_num = getNum.getInt("Show Ad num", 0);
        x_num++;
        if (x_num >= 100) {
            x_num = 1;
        }
        SharedPreferences.Editor editor = getNum.edit();
        editor.putInt("Show Ad num", x_num);
        editor.apply();
    }

    private Bundle getBundleAds() {
        // An npa value of 1 in the AdMob network extras asks for non-personalized ads; both
        // create...NonPersonalized methods attach this bundle.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Personalized requests carry no extras; the consent switch decides between this and the
     * non-personalized variant.
     */
    private void createPersonalizedInterstitialAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Personalized Interstitial Ad");
        loadInterstitialAd(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedInterstitialAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Non Personalized Interstitial Ad");
        loadInterstitialAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build());
    }

    private void loadInterstitialAd(AdRequest AD_Request) {
        // Loads with the interstitial unit id from resources. MyInterstitialAd stays null until
        // onAdLoaded, so during loading the offers skip the interstitial branch.
        InterstitialAd.load(ITrainingActivity.this, getString(R.string.admob_interstitial), AD_Request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        ITrainingActivity.this.MyInterstitialAd = interstitialAd;
                        Log.i(TRAINING_ACTIVITY_TAG, "Interstitial ad is loaded");

                        // Ad Content Callback
                        ITrainingActivity.this.MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                                // After dismissal the next interstitial is requested with the same
                                // consent rule as at start, so one can be ready for the next
                                // offer. A failed show neither clears nor reloads the current ad.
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
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad failed to show.");

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                ITrainingActivity.this.MyInterstitialAd = null;
                                Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TRAINING_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(TRAINING_ACTIVITY_TAG, loadAdError.getMessage());
                        // A failed load leaves the field null and schedules no retry here; a new
                        // request comes only from startup or from dismissing a shown ad.
                        ITrainingActivity.this.MyInterstitialAd = null;
                    }
                });
    }

    private void createPersonalizedRewardAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Personalized Reward Ad");
        loadRewardAd(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedRewardAd() {
        Log.d(TRAINING_ACTIVITY_TAG, "Create Non Personalized Reward Ad");
        loadRewardAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build());
    }

    private void loadRewardAd(AdRequest AD_Request) {
        // Loads with the rewarded unit id from resources; MyRewardedAd stays null until
        // onAdLoaded, so the offers fall back to the interstitial or free branch meanwhile.
        RewardedAd.load(ITrainingActivity.this, getString(R.string.admob_reward), AD_Request, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                Log.d(TRAINING_ACTIVITY_TAG, "Reward ad failed load");
                Log.d(TRAINING_ACTIVITY_TAG, adError.getMessage());
                ITrainingActivity.this.MyRewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                ITrainingActivity.this.MyRewardedAd = rewardedAd;
                Log.d(TRAINING_ACTIVITY_TAG, "Reward ad is loaded");

                // Add Reward Ad Callback
                ITrainingActivity.this.MyRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad shows full screen content.
                        Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad was shown.");
                        // Nulling on show stops the same rewarded ad from being offered twice; a
                        // replacement is requested only after dismissal.
                        ITrainingActivity.this.MyRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when ad fails to show full screen content.
                        Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad failed to show.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when full screen content is dismissed.
                        Log.d(TRAINING_ACTIVITY_TAG, "Reward Ad was dismissed.");

                        // Reloads on dismissal using the consent state read at that moment, so a
                        // change to EU Consent applies to the next request.
                        switch (getAdMobEUConsentState()) {
                            case 0:
                            case 1:
                                createPersonalizedRewardAd();
                                break;
                            case 2:
                            case 3:
                                createNonPersonalizedRewardAd();
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the new count, reads it back into x_messages and refreshes the counter views, hiding
     * the number at 0. It leaves edit_message alone, so callers enable or disable input
     * themselves.
     */
    private void updateMessagesCount(int x_final) {
        SharedPreferences.Editor editor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
        editor.putInt("MessagesCount", x_final);
        editor.apply();

        // apply updates the in-memory preferences immediately, so this read returns x_final, for
        // example 53 after a reward on 3.
        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
        } else {
            txt_count.setVisibility(View.GONE);
            txt_messages.setText(R.string.chat_no_messages_description);
        }
    }

    /**
     * Closes the chat for this device when its ANDROID_ID appears among the blacklist idd values;
     * otherwise it does nothing.
     */
    private void blockUser() {
        if (blackList.contains(userID)) {
            // The chat area is swapped for the block panel and the keyboard is hidden before the
            // activity finishes.
            linear_chat.setVisibility(View.GONE);
            linear_block.setVisibility(View.VISIBLE);
            hideKeyboard(this);

            // Blocked is stored as a flag, and both stored chat names are reset to their
            // placeholders, which also stops onStart and onStop from posting join or leave notices
            // on later visits.
            SharedPreferences.Editor editor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
            editor.putBoolean("Chat BLOCKED", true);
            editor.putString(DATABASE_USERNAME_GERMAN, DATABASE_USERNAME_GERMAN_VALUE);
            editor.putString("Arab_Username", "مستخدم غير معروف:");
            editor.apply();

            Toast.makeText(this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
            // finish ends this screen right after the toast; the stored flag remains for other
            // screens to read.
            finish();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the activity's content view; when no
     * content view is found, nothing happens.
     */
    public static void hideKeyboard(Activity x_activity) {
        View view = x_activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) x_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Appends one message from a snapshot to the four lists, scrolls to it, and enforces a size
     * cap on the room.
     */
    private void loadChat(DataSnapshot snapshot) {
        // Each message holds five children in key order: ans, gog, idd, msg, use.
        Object answers = snapshot.child("ans").getValue();
        Object code = snapshot.child("idd").getValue();
        Object messages = snapshot.child("msg").getValue();
        Object names = snapshot.child("use").getValue();
        // All four read fields must be Strings; an entry missing any of them, or holding another
        // type, is skipped and logged, but the size check below still runs.
        if (answers instanceof String && code instanceof String
                && messages instanceof String && names instanceof String) {
            array_messages.add((String) messages);
            array_answers.add((String) answers);
            array_names.add((String) names);
            array_ids.add((String) code);
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            // Selecting the index equal to the size moves the list to its last row, so the newest
            // message stays in view.
            list.setSelection(array_names.size());
        } else {
            Log.d(TRAINING_ACTIVITY_TAG, "Skipped chat entry with unexpected content.");
        }

        // At 150 rows the local lists are cleared and the whole room node is deleted; for example
        // the 150th appended message triggers the reset, and the room then starts empty.
        if (array_names.size() >= 150) {
            array_names.clear();
            array_answers.clear();
            array_messages.clear();
            array_ids.clear();

            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();

            // A one-shot read is used only to reach the room's reference; removeValue on it
            // deletes every message in the room at once.
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    snapshot.getRef().removeValue();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                }
            });
        }
    }

    /**
     * Renders each message as a chat bubble from the shared lists; it reads names, answers and
     * messages but not the device ids.
     */
    class MyAdapter extends BaseAdapter {

        // Names, answers and messages for adapter.
        final ArrayList<String> array_names;
        final ArrayList<String> array_answers;
        final ArrayList<String> array_messages;

        /**
         * Keeps the activity's own list instances, not copies, so rows added by loadChat appear
         * after notifyDataSetChanged.
         */
        MyAdapter(ArrayList<String> array_names, ArrayList<String> array_answers, ArrayList<String> array_messages) {
            this.array_names = array_names;
            this.array_answers = array_answers;
            this.array_messages = array_messages;
        }

        @Override
        public int getCount() {
            // The count follows array_messages; the other lists have the same length because
            // loadChat always changes them together.
            return array_messages.size();
        }

        @Override
        public Object getItem(int position) {
            return array_messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows have no stable key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call; convertView is not reused.
            View row = inflater.inflate(R.layout.private_design_chat, null);
            LinearLayout linear = row.findViewById(R.id.design_chat_linear);
            LinearLayout container = row.findViewById(R.id.design_chat_container);
            TextView txt_name = row.findViewById(R.id.design_chat_name);
            TextView txt_answer = row.findViewById(R.id.design_chat_answer);
            TextView txt_divider = row.findViewById(R.id.design_chat_divider);
            TextView txt_messages = row.findViewById(R.id.design_chat_message);

            txt_name.setText(array_names.get(position));
            txt_messages.setText(array_messages.get(position));

            // A single space marks a message with no reply, matching what sendMessage receives
            // when no answer is prepared; any other text shows the quoted reply.
            if (!array_answers.get(position).equals(" ")) {
                txt_answer.setText(array_answers.get(position));
                txt_answer.setVisibility(View.VISIBLE);
            } else {
                txt_answer.setVisibility(View.GONE);
            }

            String x_username = german_username;
            // Rows whose sender name equals this user's stored name are aligned to the end with
            // the second colour and bubble; all others start-aligned. Matching is by name only, so
            // another user with the same name is aligned the same way.
            if (!array_names.get(position).equals(x_username)) {
                linear.setGravity(Gravity.START);
                txt_name.setTextColor(getResources().getColor(R.color.BaseColorDark));
                txt_divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark));
                container.setBackgroundResource(R.drawable.design_input_row_one);
            } else {
                linear.setGravity(Gravity.END);
                txt_name.setTextColor(getResources().getColor(R.color.BaseColorDark3));
                txt_divider.setBackgroundColor(getResources().getColor(R.color.BaseColorDark3));
                container.setBackgroundResource(R.drawable.design_input_row_two);
            }
            return row;
        }
    }

    /**
     * Writes one message under a new key in the current room, with the fields loadChat reads plus
     * gog. The message reaches this screen's list through the child listener, not by adding it
     * locally.
     */
    private void sendMessage(String x_answer, String x_message) {

        HashMap<String, Object> map = new HashMap<>();
        // push creates a unique key that sorts by creation time, so messages are listed in the
        // order they were sent.
        String x_key = reference.push().getKey();
        reference.updateChildren(map);

        DatabaseReference message_root = reference.child(x_key);
        Map<String, Object> map2 = new HashMap<>();
        // use, ans, msg and idd are the four fields loadChat requires to be Strings; all four are
        // set here.
        map2.put("use", german_username);

        map2.put("ans", x_answer);
        map2.put("msg", x_message);

        map2.put("idd", userID);
        // gog carries the email and display name on two lines; loadChat does not read it.
        map2.put("gog", googleMail + "\n" + googleName);

        message_root.updateChildren(map2);
    }

    /**
     * Sends the typed text when online and at least one message is left, spending one from the
     * allowance, then throttles the send button in every case.
     */
    public void trainingSendMessage(View view) {
        if (base.isConnected()) {
            x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
            // At zero nothing is sent and no notice is shown here, but the button is still greyed
            // out below.
            if (x_messages > 0) {
                String x_write = " ";
                // A reply prepared by tapping a row is sent as the answer; otherwise the
                // single-space no-reply marker is used.
                if (linear_answer.getVisibility() == View.VISIBLE) {
                    x_write = txt_answer.getText().toString();
                }
                String x_message = edit_message.getText().toString();
                // Text that is empty or only whitespace is not sent and does not spend a message.
                if (!x_message.trim().isEmpty()) {
                    // Text containing any of the listed Arabic letters or diacritic marks is not
                    // sent directly; the else branch asks the user to confirm.
                    if (!x_message.contains("ذ") &&
                            !x_message.contains("ض") &&
                            !x_message.contains("ص") &&
                            !x_message.contains("ث") &&
                            !x_message.contains("ق") &&
                            !x_message.contains("ف") &&
                            !x_message.contains("غ") &&
                            !x_message.contains("ع") &&
                            !x_message.contains("ه") &&
                            !x_message.contains("خ") &&
                            !x_message.contains("ح") &&
                            !x_message.contains("ج") &&
                            !x_message.contains("د") &&
                            !x_message.contains("ش") &&
                            !x_message.contains("س") &&
                            !x_message.contains("ي") &&
                            !x_message.contains("ب") &&
                            !x_message.contains("ل") &&
                            !x_message.contains("ا") &&
                            !x_message.contains("ت") &&
                            !x_message.contains("ن") &&
                            !x_message.contains("م") &&
                            !x_message.contains("ك") &&
                            !x_message.contains("ط") &&
                            !x_message.contains("ئ") &&
                            !x_message.contains("ء") &&
                            !x_message.contains("ؤ") &&
                            !x_message.contains("ر") &&
                            !x_message.contains("ى") &&
                            !x_message.contains("ة") &&
                            !x_message.contains("و") &&
                            !x_message.contains("ز") &&
                            !x_message.contains("ظ") &&
                            !x_message.contains("إ") &&
                            !x_message.contains("آ") &&
                            !x_message.contains("أ") &&
                            !x_message.contains("َ") &&
                            !x_message.contains("ِ") &&
                            !x_message.contains("ٍ") &&
                            !x_message.contains("ً") &&
                            !x_message.contains("ُ") &&
                            !x_message.contains("ٌ") &&
                            !x_message.contains("ْ")) {
                        sendMessage(x_write, x_message);

                        // After sending, the reply preview is hidden and the field cleared, so the
                        // next message starts without a quoted answer.
                        linear_answer.setVisibility(View.GONE);
                        edit_message.requestFocus();
                        edit_message.setText("");
                        // One message is spent per send: 50 becomes 49, and 4 becomes 3, which
                        // also brings up the info panel below.
                        x_messages--;
                        updateMessagesCount(x_messages);

                        // From 3 messages left down to 0, the information panel is brought into
                        // view if it was hidden.
                        if (x_messages <= 3) {
                            if (linear_information.getVisibility() == View.GONE) {
                                linear_information.setVisibility(View.VISIBLE);
                                x_information++;
                            }
                        }

                        // When the last message is spent, an end notice is posted to the room
                        // without lowering the count further, typing is disabled, and the shared
                        // zero-allowance dialog opens.
                        if (x_messages == 0) {

                            sendMessage(x_write, getString(R.string.chat_count_end_german));

                            if (linear_information.getVisibility() == View.GONE) {
                                linear_information.setVisibility(View.VISIBLE);
                                x_information++;
                            }
                            edit_message.setHint(R.string.chat_no_messages_button);
                            edit_message.setEnabled(false);

                            message_dialog.show();
                        }
                    } else {
                        // Confirmation for text with Arabic characters; sending anyway posts it
                        // and spends one message, and cancelling keeps the text in the field.
                        final Dialog dialog = new Dialog(ITrainingActivity.this);
                        dialog.setContentView(R.layout.private_dialog_base);
                        dialog.setCanceledOnTouchOutside(false);

                        dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                        dialog.setOnDismissListener(dialog12 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                        TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
                        Button btn_send = dialog.findViewById(R.id.dialog_base_ok);
                        Button btn_no = dialog.findViewById(R.id.dialog_base_no);

                        txt_message.setText(getString(R.string.chat_no_arab) + "\n" + getString(R.string.chat_sent_any_way));
                        dialog.show();

                        // Copied into an effectively final local so the click lambda can capture
                        // the answer.
                        String finalX_write = x_write;
                        btn_send.setOnClickListener(view13 -> {
                            sendMessage(finalX_write, x_message);

                            linear_answer.setVisibility(View.GONE);
                            edit_message.requestFocus();
                            edit_message.setText("");
                            x_messages--;
                            updateMessagesCount(x_messages);

                            dialog.cancel();
                        });

                        btn_no.setOnClickListener(view14 -> dialog.cancel());
                    }
                } else {
                    base.longMessage(getString(R.string.chat_write_first));
                }
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }
        // Every call, including offline and zero-allowance ones, greys out and disables the send
        // button; runnable restores it 2200 ms (2.2 s) later.
        btn_send.setBackgroundResource(R.drawable.design_button_gray);
        btn_send.setEnabled(false);

        handler.postDelayed(runnable, 2200);
    }

    /**
     * Restores the send button's normal background and enables it; posted by trainingSendMessage
     * and removed in onDestroy.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            btn_send.setBackgroundResource(R.drawable.design_button_one);
            btn_send.setEnabled(true);
        }
    };

    /**
     * Discards a prepared reply, so the next message is sent with the no-reply marker.
     */
    public void trainingCancelAnswer(View view) {
        if (linear_answer.getVisibility() == View.VISIBLE) {
            linear_answer.setVisibility(View.GONE);
        }
    }

    /**
     * The information panel's ad button runs the same offer as the menu item and the
     * zero-allowance dialog: rewarded for 50, interstitial for 15 below 8, or 10 free below 8.
     */
    public void trainingSeeAd(View view) {
        if (base.isConnected()) {

            // Show Reward ad only.
            if (MyRewardedAd != null) {
                final Dialog dialog = new Dialog(ITrainingActivity.this);
                dialog.setContentView(R.layout.private_dialog_base);
                dialog.setCanceledOnTouchOutside(false);

                TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
                Button btn_yes = dialog.findViewById(R.id.dialog_base_ok);
                Button btn_no = dialog.findViewById(R.id.dialog_base_no);

                txt_title.setText(getString(R.string.chat_reward_title));
                txt_message.setText(getString(R.string.chat_reward_ad_description));
                dialog.show();

                btn_yes.setOnClickListener(view1 -> {
                    dialog.cancel();
                    MyRewardedAd.show(ITrainingActivity.this, rewardItem -> {
                        Log.d(TRAINING_ACTIVITY_TAG, "The user earned the reward.");

                        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                        int x_final = x_messages + 50;
                        updateMessagesCount(x_final);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.change_chat_hint_german);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                        base.longMessage(getString(R.string.chat_continue));
                    });
                });

                btn_no.setOnClickListener(view12 -> dialog.cancel());

                // Show Interstitial ad only.
            } else if (MyInterstitialAd != null) {
                // The count is re-read from preferences so the under-8 check uses the stored
                // value, not a possibly stale field.
                x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                if (x_messages < 8) {
                    final Dialog dialog = new Dialog(ITrainingActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
                    Button btn_yes = dialog.findViewById(R.id.dialog_base_ok);
                    Button btn_no = dialog.findViewById(R.id.dialog_base_no);

                    txt_title.setText(getString(R.string.chat_no_reward));
                    txt_message.setText(getString(R.string.chat_ad_description));
                    dialog.show();

                    btn_yes.setOnClickListener(view1 -> {
                        dialog.cancel();
                        MyInterstitialAd.show(ITrainingActivity.this);

                        int x_final = x_messages + 15;
                        updateMessagesCount(x_final);

                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.change_chat_hint_german);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    });

                    btn_no.setOnClickListener(view13 -> dialog.cancel());

                } else {
                    base.longMessage(getString(R.string.chat_have_messages_long));
                }

                // === No Ads ===
            } else {
                // Fewer than 8 messages left
                x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                if (x_messages < 8) {
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("MessagesCount", 50);
                    int x_final = x_messages + 10;
                    updateMessagesCount(x_final);

                    if (linear_information.getVisibility() == View.VISIBLE) {
                        linear_information.setVisibility(View.GONE);
                        x_information = 0;
                    }
                    edit_message.setHint(R.string.change_chat_hint_german);
                    edit_message.setEnabled(true);
                    imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);

                    base.longMessage(getString(R.string.chat_no_ads_1) + "\n" +
                            getString(R.string.chat_no_ads_2) + "\n" +
                            getString(R.string.base_try));
                }
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Report flow: confirms, fetches the developer address from the Applications Links node, then
     * opens a mail chooser with a prefilled subject and body.
     */
    public void trainingReport(View view) {
        if (base.isConnected()) {
            final Dialog dialog = new Dialog(ITrainingActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            dialog.setOnDismissListener(dialog12 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
            TextView txt_message = dialog.findViewById(R.id.dialog_base_message);
            TextView txt_title = dialog.findViewById(R.id.dialog_base_title);
            Button btn_yes = dialog.findViewById(R.id.dialog_base_ok);
            Button btn_no = dialog.findViewById(R.id.dialog_base_no);

            txt_message.setText(getString(R.string.dialog_block));
            txt_title.setText(R.string.chat_report_title);
            dialog.show();

            btn_yes.setOnClickListener(view15 -> {
                // The isShowing check lets cancel run only on an open dialog before the wait
                // dialog replaces it.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The wait dialog stays up until the one-shot read returns; every outcome below
                // closes it.
                wait_dialog.show();
                // Start
                FirebaseDatabase.getInstance().getReference().child("Applications Links").child("Developer Mail")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    // snapshot.exists() has just been checked, so requireNonNull
                                    // only guards; the stored value is used as the single
                                    // recipient.
                                    String x_mail = Objects.requireNonNull(snapshot.getValue()).toString();

                                    String x_title = getString(R.string.chat_block_title) + getString(R.string.app_name) + getString(R.string.settings_report_2);
                                    String x_message = getString(R.string.chat_block_1) + "\n" +
                                            getString(R.string.chat_block_2) + "\n" +
                                            getString(R.string.chat_block_3) + "\n" +
                                            getString(R.string.chat_block_4) + "\n" +
                                            getString(R.string.chat_block_5) + "\n\n" +
                                            getString(R.string.base_divider) + "\n" +
                                            getString(R.string.chat_block_6) + "\n" +
                                            getString(R.string.chat_block_7) + "\n" +
                                            getString(R.string.chat_block_8) + "\n\n" +
                                            getString(R.string.chat_block_9) + "\n" +
                                            getString(R.string.base_divider) + "\n" +
                                            getString(R.string.app_name) + "\n" +
                                            getString(R.string.base_divider);

                                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to
                                    // apps that handle email, with recipient, subject and body
                                    // passed as extras.
                                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                                    intent.setData(Uri.parse("mailto:"));
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{x_mail});
                                    intent.putExtra(Intent.EXTRA_SUBJECT, x_title);
                                    intent.putExtra(Intent.EXTRA_TEXT, x_message);

                                    if (wait_dialog.isShowing()) {
                                        wait_dialog.cancel();
                                    }
                                    startActivity(Intent.createChooser(intent, getString(R.string.main_choose_mail)));
                                } else {
                                    // A missing Developer Mail node closes the wait dialog and
                                    // shows base.shortMessage instead of opening a mail app.
                                    if (wait_dialog.isShowing()) {
                                        wait_dialog.cancel();
                                    }
                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                // A cancelled read only closes the wait dialog and logs the error;
                                // no message is shown to the user.
                                if (wait_dialog.isShowing()) {
                                    wait_dialog.cancel();
                                }
                                Log.d(TRAINING_ACTIVITY_TAG, error.getMessage());
                            }
                        });
                // End
            });

            btn_no.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * The in-screen back control reuses the confirm-before-exit dialog, including the periodic
     * interstitial check.
     */
    public void trainingBack(View view) {
        onBackPressed();
    }
}
