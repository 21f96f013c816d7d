/*
 * Runs a group chat screen on Firebase Realtime Database, where each install is placed once in one
 * of three rooms and each sent message spends one credit from a counter kept in SharedPreferences.
 * A child listener on the room passes message nodes to loadChat, which fills four parallel lists
 * that MyAdapter renders. Each chat event also rereads the blacklist and calls blockUser, which
 * closes the screen when this device's ID is listed. chatSendMessage checks text against a word
 * list, writes it through sendMessage and then disables the send button for 2.2 seconds. Credits
 * are refilled through rewarded or interstitial AdMob ads, loaded according to a stored consent
 * state, or by a small free grant when no ad is loaded.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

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
import java.util.regex.Pattern;

/**
 * The raw Iterator in loadChat produces the unchecked and raw-type warnings that this annotation
 * silences.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class HChatActivity extends AppCompatActivity {

    private static final String CHAT_ACTIVITY_TAG = "CHAT_ACTIVITY";

    // Name and mail from the last Google sign-in. Both stay "Default" when nobody is signed in,
    // and every message sends them in its gog field.
    private String googleName = "Default";
    private String googleMail = "Default";
    // Visibility flag for the information panel: 0 while it is hidden, raised by one each time
    // code shows it. The menu toggle treats any nonzero value as shown, so every place that hides
    // the panel must also reset this to 0.
    private int x_information = 0;
    // Cached remaining message credits. The value stored under MessagesCount is authoritative
    // (default 50), and most decisions reread it first.
    private int x_messages = 0;
    private LinearLayout linear_chat;
    private LinearLayout linear_block;
    private EditText edit_message;
    private FrameLayout btn_send;
    private TextView txt_count;
    private TextView txt_messages;
    private TextView txt_answer;
    private LinearLayout linear_answer;
    private LinearLayout linear_information;
    private ListView list;
    // array_names, array_answers, array_messages and array_ids are parallel: index k in each
    // belongs to the same chat message. loadChat therefore appends to all four together and clears
    // all four together.
    private final ArrayList<String> array_names = new ArrayList<>();
    private final ArrayList<String> array_answers = new ArrayList<>();
    private final ArrayList<String> array_messages = new ArrayList<>();
    // The single room this install chats in, set once in onCreate. sendMessage writes under it,
    // and loadChat may delete it entirely.
    private DatabaseReference reference;
    // Path segments of the room node. FIRE_CHAT_ROOM is completed with the room number and a
    // closing parenthesis, giving for example "Chat Room (2)".
    public static final String FIRE_CHAT_ALL = "All Chats";
    public static final String FIRE_CHAT_GROUP = "Chat Rooms";
    public static final String FIRE_CHAT_ROOM = "Chat Room (";
    // Helper used here for connectivity checks and short or long on-screen messages.
    private ZipBaseClass base;
    private InputMethodManager imm;
    // Each ad field holds a loaded ad ready to show, or null when none has loaded, loading failed,
    // or the ad was already shown. Every show path checks the field first.
    private RewardedAd MyRewardedAd;
    private InterstitialAd MyInterstitialAd;
    public static final String DATABASE_CHAT_MESSAGES_COUNT = "MessagesCount";
    private final ArrayList<String> array_ids = new ArrayList<>();
    private String userID = "default";
    // Key holding the device ID, used both inside each message node and inside each blacklist
    // entry.
    public static final String FIRE_KID_IDD = "idd";
    public static final String FIRE_CHILD_BLACK = "Blacklist";
    // Device IDs read from the Blacklist node. The list is refreshed only after a chat event and
    // keeps its old contents when that node does not exist.
    private ArrayList<String> blackList;
    private DatabaseReference blackReference;
    // Kept so onDestroy can detach it from the room reference.
    private ChildEventListener chatListener;
    // Posts the delayed runnable that re-enables the send button.
    private Handler handler;
    // Name attached to this user's messages. MyAdapter also compares it against each row's name to
    // tell own rows from others.
    private String arab_username;
    private Dialog wait_dialog;
    public static final String DATABASE_USERNAME_ARAB = "Arab_Username";
    // Placeholder name used when no username is stored. While it is in effect, the join and leave
    // notices are not sent, and blockUser writes it back when banning.
    public static final String DATABASE_USERNAME_ARAB_VALUE = "مستخدم غير معروف:";
    public static final String DATABASE_CHAT_BLOCKED = "Chat BLOCKED";
    public static final String DATABASE_CHAT_RANDOM = "Chat Randoms";
    // Sentinel meaning no room has been chosen yet. Random.nextInt(3) yields only 0, 1 or 2, so it
    // never collides with a real room number.
    public static final int DATABASE_CHAT_RANDOM_DEFAULT = 100;
    // Shown when credits reach zero. Its button starts the same refill flow as chatSeeAd.
    private Dialog message_dialog;
    // Once-only flags in the LearnGermanFirst preferences that record whether the join and leave
    // notices were already sent.
    public static final String DATABASE_CHAT_ARAB_START = "ARAB_CHAT_START";
    public static final String DATABASE_CHAT_ARAB_STOP = "ARAB_CHAT_STOP";

    // Builds the whole screen: picks the room, reads identity and credit state, starts ad loading,
    // wires dialogs and list gestures, and attaches the room listener whose events fill the list.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar in sticky immersive mode. The same flags are reapplied in
        // onResume and whenever a dialog is cancelled or dismissed, because a dialog can bring the
        // system bars back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        setContentView(R.layout.h_chat_activity);

        //Chat number
        if (getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_RANDOM, DATABASE_CHAT_RANDOM_DEFAULT) == DATABASE_CHAT_RANDOM_DEFAULT) {
            // Runs only while the stored value is still the sentinel 100. A room number of 0, 1 or
            // 2 is drawn once and stored, so the install stays in the same room on every later
            // visit.
            int i = (new Random().nextInt(3));
            SharedPreferences.Editor editor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
            editor.putInt(DATABASE_CHAT_RANDOM, i);
            editor.apply();
        }
        // Read back after apply(), which updates the in-memory preferences at once, so this
        // returns the freshly drawn number. The long-click handler also captures this value.
        int chat_number = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_RANDOM, DATABASE_CHAT_RANDOM_DEFAULT);

        //User ID
        userID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        //User Mail
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Without a signed-in account, googleName and googleMail keep their "Default" values.
        if (account != null) {
            googleName = account.getDisplayName();
            googleMail = account.getEmail();
        }
        String user_mail = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getString("user_mail", "default@gmail.com");
        // A mail stored under user_mail replaces the account mail unless it equals the placeholder
        // default. The sign-in mail is therefore used only when no other mail is stored.
        if (!user_mail.equals("default@gmail.com")) {
            googleMail = user_mail;
        }

        //Base
        base = new ZipBaseClass(getApplicationContext());

        //Action Bar
        setSupportActionBar(findViewById(R.id.chat_toolbar));
        // requireNonNull throws right here if the toolbar did not become the action bar, instead
        // of failing later on a null bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        list = findViewById(R.id.chat_list);
        edit_message = findViewById(R.id.chat_message);
        txt_answer = findViewById(R.id.chat_answer);
        linear_answer = findViewById(R.id.chat_layout_answer);
        linear_information = findViewById(R.id.chat_linear_information);
        linear_chat = findViewById(R.id.chat_layout_chat);
        linear_block = findViewById(R.id.chat_layout_block);
        txt_count = findViewById(R.id.chat_your_message_count);
        txt_messages = findViewById(R.id.chat_your_messages);
        btn_send = findViewById(R.id.chat_btn_send);

        //Username
        arab_username = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getString(DATABASE_USERNAME_ARAB, DATABASE_USERNAME_ARAB_VALUE);

        //Messages
        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
        // Restores the input state from the stored credits. With credits left, the count is shown
        // and typing is allowed. At zero, the information panel opens, the hint changes and the
        // field is disabled so no text can be entered.
        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
            if (linear_information.getVisibility() == View.VISIBLE) {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
            edit_message.setHint(R.string.chat_hint_arab);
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

        //Initialize MobileAds
        MobileAds.initialize(this, initializationStatus -> {
            // Ads are requested only after the SDK finishes initialising. Consent states 0 and 1
            // load personalized ads, and 2 and 3 load non-personalized ones. Any other stored
            // value loads nothing, so both ad fields stay null and refills fall to the free-grant
            // branch.
            int EU_Consent_Status = getAdMobEUConsentState();
            if (EU_Consent_Status == 0 || EU_Consent_Status == 1) {
                createPersonalizedInterstitialAd();
                createPersonalizedRewardAd();
            } else if (EU_Consent_Status == 2 || EU_Consent_Status == 3) {
                createNonPersonalizedInterstitialAd();
                createNonPersonalizedRewardAd();
            }
        });

        // Created on the main thread in onCreate, so the runnable it posts can safely change
        // views.
        handler = new Handler();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //Dialog
        message_dialog = new Dialog(this);
        message_dialog.setContentView(R.layout.private_dialog_notice);
        message_dialog.setCanceledOnTouchOutside(false);
        message_dialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        ));
        message_dialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        ));
        Button dialog_notice_button = message_dialog.findViewById(R.id.dialog_notice_button);
        // Refill flow. The notice dialog is closed first. A loaded rewarded ad is preferred, a
        // loaded interstitial comes second, and a free grant is the last resort. The same three
        // branches are repeated in the ads menu item and in chatSeeAd.
        dialog_notice_button.setOnClickListener(v -> {
            message_dialog.cancel();
            if (base.isConnected()) {
                // A loaded rewarded ad is offered through a confirmation dialog. It grants 50
                // credits only when the reward callback fires, not merely when the ad is shown.
                if (MyRewardedAd != null) {
                    Dialog dialog = new Dialog(HChatActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView dialog_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
                    Button ok = dialog.findViewById(R.id.dialog_base_ok);
                    Button no = dialog.findViewById(R.id.dialog_base_no);
                    dialog_title.setText(getString(R.string.chat_reward_title));
                    dialog_text.setText(getString(R.string.chat_reward_ad_description));
                    dialog.show();
                    ok.setOnClickListener(view -> {
                        dialog.cancel();
                        MyRewardedAd.show(HChatActivity.this, rewardItem -> {
                            Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                            // The stored count is reread inside the reward callback, so the grant
                            // adds to the value current at reward time; for example, 0 becomes 50.
                            x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                            updateMessagesCount(x_messages + 50);
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.chat_hint_arab);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });
                    no.setOnClickListener(view -> dialog.cancel());
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    if (x_messages < 8) {
                        Dialog dialog = new Dialog(HChatActivity.this);
                        dialog.setContentView(R.layout.private_dialog_base);
                        dialog.setCanceledOnTouchOutside(false);
                        TextView dialog_title = dialog.findViewById(R.id.dialog_base_title);
                        TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
                        Button ok = dialog.findViewById(R.id.dialog_base_ok);
                        Button no = dialog.findViewById(R.id.dialog_base_no);
                        dialog_title.setText(getString(R.string.chat_no_reward));
                        dialog_text.setText(getString(R.string.chat_ad_description));
                        dialog.show();
                        ok.setOnClickListener(view -> {
                            dialog.cancel();
                            MyInterstitialAd.show(HChatActivity.this);
                            updateMessagesCount(x_messages + 15);
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.chat_hint_arab);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });
                        no.setOnClickListener(view -> dialog.cancel());
                    } else {
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }
                } else {
                    // With no ad loaded, a balance under 8 receives a free 10 credits (3 becomes
                    // 13) together with a notice. At 8 or more, nothing happens.
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    if (x_messages < 8) {
                        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                        updateMessagesCount(x_messages + 10);
                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.chat_hint_arab);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                    }
                }
            } else {
                base.longMessage(getString(R.string.base_net));
            }
        });

        //BlackList update
        blackList = new ArrayList<>();
        // The blacklist is not read here. It is loaded only inside the chat listener callbacks
        // below.
        blackReference = FirebaseDatabase.getInstance().getReference().child(FIRE_CHILD_BLACK);

        //Chat reference
        DatabaseReference root = FirebaseDatabase.getInstance().getReference().child("Learn German Language");
        // Room path is Learn German Language / All Chats / Chat Rooms / Chat Room (n), with n the
        // stored room number.
        reference = root.child(FIRE_CHAT_ALL).child(FIRE_CHAT_GROUP).child(FIRE_CHAT_ROOM + chat_number + ")");
        // The listener first reports each message already in the room through onChildAdded, then
        // each new one. The same callback therefore builds the list and keeps it current.
        chatListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Each added message node also triggers a one-time read of the whole blacklist,
                // followed by blockUser. A ban therefore takes effect at the next chat event while
                // the screen is open.
                loadChat(snapshot);
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // When the Blacklist node is missing, the previous list is kept rather
                        // than cleared.
                        if (snapshot.exists()) {
                            blackList.clear();
                            for (DataSnapshot snap : snapshot.getChildren()) {
                                // Every blacklist entry must carry an idd child; requireNonNull
                                // throws on an entry without one.
                                String stg = Objects.requireNonNull(snap.child(FIRE_KID_IDD).getValue()).toString();
                                blackList.add(stg);
                            }
                        }
                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // A changed message node goes through loadChat exactly like a new one, so its
                // values are appended as a further row. The blacklist is reread in the same way.
                loadChat(snapshot);
                blackReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            blackList.clear();
                            for (DataSnapshot snap : snapshot.getChildren()) {
                                String stg = Objects.requireNonNull(snap.child(FIRE_KID_IDD).getValue()).toString();
                                blackList.add(stg);
                            }
                        }
                        blockUser();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                    }
                });
            }

            // Removals and moves are ignored, so rows already in the lists remain after a node is
            // deleted remotely.
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
            }
        });

        // The adapter receives the same list instances that loadChat fills, so
        // notifyDataSetChanged is enough to show new rows.
        MyAdapter adapter = new MyAdapter(array_names, array_answers, array_messages);
        list.setAdapter(adapter);
        // Selecting the position equal to the size scrolls the list to its last row.
        list.setSelection(array_names.size());

        //Answer
        list.setOnItemClickListener((adapterView, view, position, l) -> {
            // Replies are prepared only while typing is allowed. The quoted text is the sender
            // name and message joined by a space, and chatSendMessage later sends it as the answer
            // field.
            if (edit_message.isEnabled()) {
                String answer = array_names.get(position) + " " + array_messages.get(position);
                txt_answer.setText(answer);
                linear_answer.setVisibility(View.VISIBLE);
                list.setSelection(array_names.size());
            }
        });

        //Copy user code
        list.setOnItemLongClickListener((adapterView, view, i, l) -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Builds the text "name = device ID = room number" from the parallel lists at the
            // pressed index and the room captured in onCreate, then places it on the clipboard.
            String information = array_names.get(i) + " = " + array_ids.get(i) + " = " + chat_number;
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), information);
            clipboard.setPrimaryClip(clip);
            base.shortMessage(getString(R.string.chat_code_copy));
            return false;
        });

        // Progress dialog shown by chatReport while the developer address is being read.
        wait_dialog = new Dialog(this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);
        wait_dialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        ));
        wait_dialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        ));

    }

    // Back never leaves directly. A confirmation dialog appears, and only its OK button finishes
    // the activity.
    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);
        TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
        Button ok = dialog.findViewById(R.id.dialog_base_ok);
        Button no = dialog.findViewById(R.id.dialog_base_no);
        dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        ));
        dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        ));
        dialog_text.setText(R.string.chat_exit_chat);
        dialog.show();
        ok.setOnClickListener(view -> {
            dialog.cancel();

            // An interstitial is shown on exit only when the stored Show Ad num is a multiple of 5
            // (read as 1 when absent) and an ad is loaded. The counter advances only when an ad
            // was actually shown here: 5 shows an ad and becomes 6, while 1 stays 1.
            if (getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("Show Ad num", 1) % 5 == 0) {
                if (MyInterstitialAd != null) {
                    MyInterstitialAd.show(HChatActivity.this);
                    replaceAdsNum();
                } else {
                    Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
                }
            }
            // finish() runs in both cases, whether or not an ad was shown.
            finish();
        });
        no.setOnClickListener(v -> dialog.cancel());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies immersive mode every time the screen returns to the foreground.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The join notice is sent once per install. It goes out only for users with a real name,
        // and only while the START flag in LearnGermanFirst is still true; the flag is then set to
        // false.
        if (!arab_username.equals(DATABASE_USERNAME_ARAB_VALUE)) {
            SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanFirst", MODE_PRIVATE);
            boolean first_start = sharedPreferences.getBoolean(DATABASE_CHAT_ARAB_START, true);
            if (first_start) {
                // An answer of a single space is the no-reply marker that MyAdapter checks for.
                sendMessage(" ", getString(R.string.chat_join_arab));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(DATABASE_CHAT_ARAB_START, false);
                editor.apply();
            }
        }

        // Checks the blacklist as currently held in memory. On a fresh launch it is still empty,
        // so the effective check happens once the chat listener has loaded it.
        blockUser();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The leave notice follows the same once-only rule with its own flag, so it is sent on the
        // first stop only.
        if (!arab_username.equals(DATABASE_USERNAME_ARAB_VALUE)) {
            SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanFirst", MODE_PRIVATE);
            boolean first_start = sharedPreferences.getBoolean(DATABASE_CHAT_ARAB_STOP, true);
            if (first_start) {
                sendMessage(" ", getString(R.string.chat_left_arab));
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(DATABASE_CHAT_ARAB_STOP, false);
                editor.apply();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending cooldown callback and detaches the room listener, so no further events
        // reach this activity's views.
        handler.removeCallbacks(runnable);
        reference.removeEventListener(chatListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every item is reported as handled by returning true, whatever the super call returned.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_chat_information) {
            // Information toggle: x_information 0 means hidden, so the panel is shown and the flag
            // raised. Any other value hides the panel and resets the flag to 0.
            if (x_information == 0) {
                linear_information.setVisibility(View.VISIBLE);
                x_information++;
            } else {
                linear_information.setVisibility(View.GONE);
                x_information = 0;
            }
        } else if (item.getItemId() == R.id.menu_chat_ads) {
            // The ads item repeats the refill flow of the notice dialog button and chatSeeAd.
            if (base.isConnected()) {
                if (MyRewardedAd != null) {
                    Dialog dialog = new Dialog(HChatActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView dialog_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
                    Button ok = dialog.findViewById(R.id.dialog_base_ok);
                    Button no = dialog.findViewById(R.id.dialog_base_no);
                    dialog_title.setText(getString(R.string.chat_reward_title));
                    dialog_text.setText(getString(R.string.chat_reward_ad_description));
                    dialog.show();
                    ok.setOnClickListener(view -> {
                        dialog.cancel();
                        MyRewardedAd.show(HChatActivity.this, rewardItem -> {
                            Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                            x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                            updateMessagesCount(x_messages + 50);
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.chat_hint_arab);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                            base.longMessage(getString(R.string.chat_continue));
                        });
                    });
                    no.setOnClickListener(view -> dialog.cancel());
                } else if (MyInterstitialAd != null) {
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    if (x_messages < 8) {
                        Dialog dialog = new Dialog(HChatActivity.this);
                        dialog.setContentView(R.layout.private_dialog_base);
                        dialog.setCanceledOnTouchOutside(false);
                        TextView dialog_title = dialog.findViewById(R.id.dialog_base_title);
                        TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
                        Button ok = dialog.findViewById(R.id.dialog_base_ok);
                        Button no = dialog.findViewById(R.id.dialog_base_no);
                        dialog_title.setText(getString(R.string.chat_no_reward));
                        dialog_text.setText(getString(R.string.chat_ad_description));
                        dialog.show();
                        ok.setOnClickListener(view -> {
                            dialog.cancel();
                            MyInterstitialAd.show(HChatActivity.this);
                            updateMessagesCount(x_messages + 15);
                            if (linear_information.getVisibility() == View.VISIBLE) {
                                linear_information.setVisibility(View.GONE);
                                x_information = 0;
                            }
                            edit_message.setHint(R.string.chat_hint_arab);
                            edit_message.setEnabled(true);
                            imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        });
                        no.setOnClickListener(view -> dialog.cancel());
                    } else {
                        base.longMessage(getString(R.string.chat_have_messages_long));
                    }
                } else {
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    if (x_messages < 8) {
                        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                        updateMessagesCount(x_messages + 10);
                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.chat_hint_arab);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                    }
                }
            } else {
                base.longMessage(getString(R.string.base_net));
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The Up arrow goes through the back confirmation instead of finishing directly.
            onBackPressed();
        }

        return true;
    }

    // Consent state stored in LearnGermanDatabase. It reads as 0 when absent, which every caller
    // here treats as personalized.
    private int getAdMobEUConsentState() {
        return getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt("EU Consent", 0);
    }

    //Advance the ad show counter
    private void replaceAdsNum() {
        // Increments Show Ad num and wraps it: results below 100 are stored as they are, and
        // reaching 100 restarts at 1, so 99 becomes 1.
        SharedPreferences sharedPreferences = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        int next_num = sharedPreferences.getInt("Show Ad num", 0) + 1;
        int num_show;
        if (next_num < 100) {
            num_show = next_num;
        } else {
            num_show = 1;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", num_show);
        editor.apply();
    }

    //Non personalized ads extras
    private Bundle getBundleAds() {
        // The npa=1 extra passed through AdMobAdapter asks AdMob for non-personalized ads.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    //Personalized Ads
    private void createPersonalizedInterstitialAd() {
        Log.d(CHAT_ACTIVITY_TAG, "Create Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    //Non Personalized Ads
    private void createNonPersonalizedInterstitialAd() {
        Log.d(CHAT_ACTIVITY_TAG, "Create Non Personalized Interstitial Ad");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAd(adRequest);
    }

    //Load Interstitial
    private void loadInterstitialAd(AdRequest adRequest) {
        // Loading is asynchronous. MyInterstitialAd stays null until onAdLoaded runs, so until
        // then every show path is skipped or falls back.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd mInterstitialAd) {
                MyInterstitialAd = mInterstitialAd;
                Log.i(CHAT_ACTIVITY_TAG, "Interstitial ad is loaded");

                // A fresh full-screen callback is attached to each newly loaded ad.
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                        // A replacement interstitial is requested only after the current one is
                        // dismissed, using the consent state at that moment. A failed show or a
                        // failed load requests nothing new.
                        int EU_Consent_Status = getAdMobEUConsentState();
                        if (EU_Consent_Status == 0 || EU_Consent_Status == 1) {
                            createPersonalizedInterstitialAd();
                        } else if (EU_Consent_Status == 2 || EU_Consent_Status == 3) {
                            createNonPersonalizedInterstitialAd();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad appears, so the same ad cannot be shown twice.
                        MyInterstitialAd = null;
                        Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(CHAT_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(CHAT_ACTIVITY_TAG, loadAdError.getMessage());
                MyInterstitialAd = null;
            }
        });
    }

    //Create Reward Ads
    private void createPersonalizedRewardAd() {
        Log.d(CHAT_ACTIVITY_TAG, "Create Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder().build();
        loadRewardAd(adRequest);
    }

    //Non Personalized Ads
    private void createNonPersonalizedRewardAd() {
        Log.d(CHAT_ACTIVITY_TAG, "Create Non Personalized Reward Ad");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadRewardAd(adRequest);
    }

    //Load Reward Ads
    private void loadRewardAd(AdRequest adRequest) {
        // Works like loadInterstitialAd: MyRewardedAd is set only on success and stays null after
        // a failed load until another load is started.
        RewardedAd.load(HChatActivity.this, getString(R.string.admob_reward), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(CHAT_ACTIVITY_TAG, "Reward ad failed load");
                Log.d(CHAT_ACTIVITY_TAG, loadAdError.getMessage());
                MyRewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd mRewardedAd) {
                MyRewardedAd = mRewardedAd;
                Log.d(CHAT_ACTIVITY_TAG, "Reward ad is loaded");

                MyRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad was shown.");
                        // Cleared on display, so the rewarded ad cannot be offered again while it
                        // is open or after it closes.
                        MyRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad failed to show.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(CHAT_ACTIVITY_TAG, "Reward Ad was dismissed.");
                        // The next rewarded ad is loaded only on dismissal, again choosing
                        // personalized or not from the stored consent state.
                        int EU_Consent_Status = getAdMobEUConsentState();
                        if (EU_Consent_Status == 0 || EU_Consent_Status == 1) {
                            createPersonalizedRewardAd();
                        } else if (EU_Consent_Status == 2 || EU_Consent_Status == 3) {
                            createNonPersonalizedRewardAd();
                        }
                    }
                });
            }
        });
    }

    //Check Bad Words
    private static boolean notContains(String text, String word) {
        // Compiles a pattern on every call and searches the text for the word with \b on each
        // side, returning true when there is no match. The word is inserted unescaped, so any word
        // added to the list must not contain regex metacharacters.
        return !Pattern.compile("\\b" + word + "\\b").matcher(text).find();
    }

    private void updateMessagesCount(int new_count) {
        // Writes the new count, reads it back and refreshes the counter label. It does not change
        // the input field's enabled state or hint; callers set those themselves.
        SharedPreferences.Editor editor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
        editor.putInt(DATABASE_CHAT_MESSAGES_COUNT, new_count);
        editor.apply();

        // apply() updates the in-memory preferences immediately, so this read returns new_count
        // even before the disk write completes.
        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
        if (x_messages != 0) {
            txt_count.setVisibility(View.VISIBLE);
            txt_count.setText(String.valueOf(x_messages));
            txt_messages.setText(getString(R.string.chat_your_messages));
        } else {
            txt_count.setVisibility(View.GONE);
            txt_messages.setText(R.string.chat_no_messages_description);
        }
    }

    // End of the send cooldown: restores the normal button look and enables it. chatSendMessage
    // posts it 2200 ms after every tap.
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            btn_send.setBackgroundResource(R.drawable.design_button_one);
            btn_send.setEnabled(true);
        }
    };

    // When this device's ID is on the blacklist, the chat is replaced by the block panel and the
    // ban is persisted. A blocked flag is stored and both usernames are reset to their unknown
    // placeholders before the screen closes.
    private void blockUser() {
        if (blackList.contains(userID)) {
            linear_chat.setVisibility(View.GONE);
            linear_block.setVisibility(View.VISIBLE);

            hideKeyboard(this);

            SharedPreferences.Editor editor = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_CHAT_BLOCKED, true);
            editor.putString("German_Username", "Unknown User:");
            editor.putString(DATABASE_USERNAME_ARAB, DATABASE_USERNAME_ARAB_VALUE);
            editor.apply();

            Toast toast = Toast.makeText(this, getString(R.string.chat_blocked), Toast.LENGTH_LONG);
            toast.show();
            finish();
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Takes the window token from the content view. If that view is not found, the keyboard is
        // left as it is.
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Unpacks one message node into the parallel lists. The loop depends on Firebase ordering
    // children by key, and each message must have exactly the five fields named below. They are
    // read five at a time in that order, so a node with a different field count would misalign
    // them.
    private void loadChat(DataSnapshot snapshot) {
        // Children arrive sorted by key: ans, gog, idd, msg, use
        Iterator i = snapshot.getChildren().iterator();
        while (i.hasNext()) {
            String chat_answer = (String) ((DataSnapshot) i.next()).getValue();
            String chat_mail = (String) ((DataSnapshot) i.next()).getValue();
            String chat_id = (String) ((DataSnapshot) i.next()).getValue();
            String chat_message = (String) ((DataSnapshot) i.next()).getValue();
            String chat_name = (String) ((DataSnapshot) i.next()).getValue();

            // Adds one row to all four lists at the same index.
            array_messages.add(chat_message);
            array_answers.add(chat_answer);
            array_names.add(chat_name);
            array_ids.add(chat_id);

            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            // Keeps the newest row in view after each addition.
            list.setSelection(array_names.size());
        }

        // Size cap: once 150 rows are held locally, all four lists are emptied and the whole room
        // node is deleted from the database through a one-time read of its reference.
        if (array_names.size() >= 150) {
            array_names.clear();
            array_answers.clear();
            array_messages.clear();
            array_ids.clear();
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // removeValue on the snapshot's own reference deletes the room node together
                    // with all its messages.
                    snapshot.getRef().removeValue();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                }
            });
        }
    }

    private void sendMessage(String mAnswer, String mMessage) {
        Map<String, Object> map = new HashMap<>();
        // push() creates a new unique, time-ordered key locally, without a round trip to the
        // server.
        String temp_key = reference.push().getKey();
        reference.updateChildren(map);

        // All five fields are written in one updateChildren call on the new key, so the room
        // listener sees the message as a single added node with every field present.
        DatabaseReference messageRoot = reference.child(temp_key);
        Map<String, Object> map2 = new HashMap<>();
        map2.put("use", arab_username);
        map2.put("ans", mAnswer);
        map2.put("msg", mMessage);
        map2.put("idd", userID);
        // Mail and display name share the gog field, separated by a newline.
        map2.put("gog", googleMail + "\n" + googleName);
        messageRoot.updateChildren(map2);
    }

    // Send button handler. The cooldown at the end runs on every tap, including when offline, out
    // of credits, filtered or empty.
    public void chatSendMessage(View v) {

        if (base.isConnected()) {
            String userMessageAnswer;
            // Credits are reread from storage, and a balance of zero or less sends nothing.
            x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
            if (x_messages > 0) {
                // Text in the open reply panel becomes the answer field. With no panel open, a
                // single space marks "no reply".
                if (linear_answer.getVisibility() == View.VISIBLE) {
                    userMessageAnswer = txt_answer.getText().toString();
                } else {
                    userMessageAnswer = " ";
                }

                String mMessage = edit_message.getText().toString();

                // Whitespace-only text is rejected with a prompt and costs nothing.
                if (!mMessage.trim().isEmpty()) {
                    // The message passes only if notContains finds none of the listed words. A
                    // single hit ends the session instead of sending.
                    if (notContains(mMessage, "كس")
                            && notContains(mMessage, "كسها")
                            && notContains(mMessage, "كسك")
                            && notContains(mMessage, "كسي")
                            && notContains(mMessage, "زب") && notContains(mMessage, "زبي") && notContains(mMessage, "زبو")
                            && notContains(mMessage, "طيظ") && notContains(mMessage, "طيظي") && notContains(mMessage, "طيظك")
                            && notContains(mMessage, "إيري") && notContains(mMessage, "ايري") && notContains(mMessage, "أيرك") && notContains(mMessage, "إيرك") && notContains(mMessage, "ايرك") && notContains(mMessage, "أيرو") && notContains(mMessage, "ايرو") && notContains(mMessage, "إيرو") && notContains(mMessage, "طيظو")
                            && notContains(mMessage, "يلعن")
                            && notContains(mMessage, "بكس")
                            && notContains(mMessage, "تلحس") && notContains(mMessage, "تمصو") && notContains(mMessage, "مصو")
                            && notContains(mMessage, "نيك") && notContains(mMessage, "نياكة") && notContains(mMessage, "نيكك") && notContains(mMessage, "نيكو")
                            && notContains(mMessage, "طيظها") && notContains(mMessage, "نيكها")
                            && notContains(mMessage, "بخشي") && notContains(mMessage, "يخشك") && notContains(mMessage, "بخشه")
                            && notContains(mMessage, "عير") && notContains(mMessage, "عيري")
                            && notContains(mMessage, "زبر") && notContains(mMessage, "زبري") && notContains(mMessage, "زبرو")
                            && notContains(mMessage, "لحاس") && notContains(mMessage, "لحسو") && notContains(mMessage, "إلعن") && notContains(mMessage, "العن")
                            && notContains(mMessage, "شرفك") && notContains(mMessage, "شرفها")
                            && notContains(mMessage, "مصمص")
                            && notContains(mMessage, "كلب") && notContains(mMessage, "كلبي")
                            && notContains(mMessage, "حمار") && notContains(mMessage, "حمارة")
                            && notContains(mMessage, "ثور") && notContains(mMessage, "بقرة")
                            && notContains(mMessage, "جبان") && notContains(mMessage, "بغل") && notContains(mMessage, "غبي") && notContains(mMessage, "غبية")
                            && notContains(mMessage, "نايك")
                            && notContains(mMessage, "مريحهم") && notContains(mMessage, "أغبياء")
                            && notContains(mMessage, "حمير") && notContains(mMessage, "بقر")
                            && notContains(mMessage, "جحاش")
                            && notContains(mMessage, "أمهاتكم") && notContains(mMessage, "نسونكم")
                            && notContains(mMessage, "شرموطة") && notContains(mMessage, "شرموط") && notContains(mMessage, "منيوكة")
                            && notContains(mMessage, "عاهرة") && notContains(mMessage, "عرص") && notContains(mMessage, "عرصة")
                            && notContains(mMessage, "شلكة") && notContains(mMessage, "قحبة") && notContains(mMessage, "كلسونك") && notContains(mMessage, "ستيانة") && notContains(mMessage, "كلسون")
                            && notContains(mMessage, "بدي بنت") && notContains(mMessage, "بدي شب") && notContains(mMessage, "بدي بنوتة") && notContains(mMessage, "بدي بنت") && notContains(mMessage, "ريحها") && notContains(mMessage, "نيكها") && notContains(mMessage, "بكسها")
                            && notContains(mMessage, "عرضك") && notContains(mMessage, "عضو") && notContains(mMessage, "مرتك") && notContains(mMessage, "خرى") && notContains(mMessage, "خراي") && notContains(mMessage, "خرية") && notContains(mMessage, "خرا")
                            && notContains(mMessage, "يلعنك")
                            && notContains(mMessage, "خضو") && notContains(mMessage, "احلبو") && notContains(mMessage, "خضوا") && notContains(mMessage, "احلبوا")
                            && notContains(mMessage, "ممحونة") && notContains(mMessage, "ممحون") && notContains(mMessage, "نياك")) {

                        // After sending, the reply panel closes, the field clears and one credit
                        // is spent; for example, 4 becomes 3.
                        sendMessage(userMessageAnswer, mMessage);
                        linear_answer.setVisibility(View.GONE);
                        edit_message.requestFocus();
                        edit_message.setText("");
                        updateMessagesCount(--x_messages);
                    } else {
                        // A filtered message is not sent and costs no credit. The activity
                        // finishes and its task moves to the background.
                        base.longMessage(getResources().getString(R.string.chat_attention));
                        finish();
                        moveTaskToBack(true);
                    }

                    // At three credits or fewer, the information panel opens as a warning if it is
                    // hidden.
                    if (x_messages <= 3) {
                        if (linear_information.getVisibility() == View.GONE) {
                            linear_information.setVisibility(View.VISIBLE);
                            x_information++;
                        }
                    }

                    // When the last credit is used, an extra notice is sent at no cost, typing is
                    // disabled and the refill dialog opens. For example, sending with 1 credit
                    // leaves 0 and triggers all of this.
                    if (x_messages == 0) {
                        sendMessage(userMessageAnswer, getString(R.string.chat_count_end_arab));
                        if (linear_information.getVisibility() == View.GONE) {
                            linear_information.setVisibility(View.VISIBLE);
                            x_information++;
                        }
                        edit_message.setHint(R.string.chat_no_messages_button);
                        edit_message.setEnabled(false);
                        message_dialog.show();
                    }

                } else {
                    base.longMessage(getString(R.string.chat_write_first));
                }
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }

        // The send button turns grey and stays disabled for 2.2 seconds, until the runnable
        // restores it.
        btn_send.setBackgroundResource(R.drawable.design_button_gray);
        btn_send.setEnabled(false);
        handler.postDelayed(runnable, 2200);
    }

    // Closing the reply panel makes the next message go out with the no-reply marker.
    public void chatCancelAnswer(View v) {
        if (linear_answer.getVisibility() == View.VISIBLE) {
            linear_answer.setVisibility(View.GONE);
        }
    }

    // Same refill flow as the notice dialog button, started directly from the layout without
    // closing a dialog first.
    public void chatSeeAd(View v) {
        if (base.isConnected()) {
            if (MyRewardedAd != null) {
                Dialog dialog = new Dialog(HChatActivity.this);
                dialog.setContentView(R.layout.private_dialog_base);
                dialog.setCanceledOnTouchOutside(false);
                TextView dialog_title = dialog.findViewById(R.id.dialog_base_title);
                TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
                Button ok = dialog.findViewById(R.id.dialog_base_ok);
                Button no = dialog.findViewById(R.id.dialog_base_no);
                dialog_title.setText(getString(R.string.chat_reward_title));
                dialog_text.setText(getString(R.string.chat_reward_ad_description));
                dialog.show();
                ok.setOnClickListener(view -> {
                    dialog.cancel();
                    MyRewardedAd.show(HChatActivity.this, rewardItem -> {
                        Log.d(CHAT_ACTIVITY_TAG, "The user earned the reward.");
                        x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                        updateMessagesCount(x_messages + 50);
                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.chat_hint_arab);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                        base.longMessage(getString(R.string.chat_continue));
                    });
                });
                no.setOnClickListener(view -> dialog.cancel());
            } else if (MyInterstitialAd != null) {
                x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                if (x_messages < 8) {
                    Dialog dialog = new Dialog(HChatActivity.this);
                    dialog.setContentView(R.layout.private_dialog_base);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView dialog_title = dialog.findViewById(R.id.dialog_base_title);
                    TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
                    Button ok = dialog.findViewById(R.id.dialog_base_ok);
                    Button no = dialog.findViewById(R.id.dialog_base_no);
                    dialog_title.setText(getString(R.string.chat_no_reward));
                    dialog_text.setText(getString(R.string.chat_ad_description));
                    dialog.show();
                    ok.setOnClickListener(view -> {
                        dialog.cancel();
                        MyInterstitialAd.show(HChatActivity.this);
                        updateMessagesCount(x_messages + 15);
                        if (linear_information.getVisibility() == View.VISIBLE) {
                            linear_information.setVisibility(View.GONE);
                            x_information = 0;
                        }
                        edit_message.setHint(R.string.chat_hint_arab);
                        edit_message.setEnabled(true);
                        imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    });
                    no.setOnClickListener(view -> dialog.cancel());
                } else {
                    base.longMessage(getString(R.string.chat_have_messages_long));
                }
            } else {
                x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                if (x_messages < 8) {
                    x_messages = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getInt(DATABASE_CHAT_MESSAGES_COUNT, 50);
                    updateMessagesCount(x_messages + 10);
                    if (linear_information.getVisibility() == View.VISIBLE) {
                        linear_information.setVisibility(View.GONE);
                        x_information = 0;
                    }
                    edit_message.setHint(R.string.chat_hint_arab);
                    edit_message.setEnabled(true);
                    imm.showSoftInput(edit_message, InputMethodManager.SHOW_IMPLICIT);
                    base.longMessage(getString(R.string.chat_no_ads_1) + "\n" + getString(R.string.chat_no_ads_2) + "\n" + getString(R.string.base_try));
                }
            }
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    // Report flow. After confirmation, the wait dialog covers a one-time read of Applications
    // Links / Developer Mail. If that value exists, a mail intent built from string resources is
    // offered in a chooser. Otherwise, or on error, the wait dialog just closes.
    public void chatReport(View v) {
        if (base.isConnected()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            ));
            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            ));
            TextView dialog_text = dialog.findViewById(R.id.dialog_base_message);
            TextView dialog_title = dialog.findViewById(R.id.dialog_base_title);
            Button ok = dialog.findViewById(R.id.dialog_base_ok);
            Button no = dialog.findViewById(R.id.dialog_base_no);
            dialog_text.setText(getString(R.string.dialog_block));
            dialog_title.setText(R.string.chat_report_title);
            dialog.show();
            ok.setOnClickListener(view -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                wait_dialog.show();
                FirebaseDatabase.getInstance().getReference().child("Applications Links").child("Developer Mail").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String project_mail = Objects.requireNonNull(snapshot.getValue()).toString();
                            String information_subject = getString(R.string.chat_block_title) + getString(R.string.app_name) + getString(R.string.settings_report_2);
                            String information = getString(R.string.chat_block_1) + "\n" + getString(R.string.chat_block_2) + "\n" + getString(R.string.chat_block_3) + "\n" + getString(R.string.chat_block_4) + "\n" + getString(R.string.chat_block_5) + "\n\n" + getString(R.string.base_divider) + "\n" + getString(R.string.chat_block_6) + "\n" + getString(R.string.chat_block_7) + "\n" + getString(R.string.chat_block_8) + "\n\n" + getString(R.string.chat_block_9) + "\n" + getString(R.string.base_divider) + "\n" + getString(R.string.app_name) + "\n" + getString(R.string.base_divider);
                            Intent mail = new Intent(Intent.ACTION_SENDTO);
                            // ACTION_SENDTO with a bare mailto: URI restricts the chooser to mail
                            // apps; the recipient comes from EXTRA_EMAIL.
                            mail.setData(Uri.parse("mailto:"));
                            mail.putExtra(Intent.EXTRA_EMAIL, new String[]{project_mail});
                            mail.putExtra(Intent.EXTRA_SUBJECT, information_subject);
                            mail.putExtra(Intent.EXTRA_TEXT, information);
                            // The wait dialog is closed before the chooser opens.
                            if (wait_dialog.isShowing()) {
                                wait_dialog.cancel();
                            }
                            startActivity(Intent.createChooser(mail, getString(R.string.main_choose_mail)));
                        } else {
                            if (wait_dialog.isShowing()) {
                                wait_dialog.cancel();
                            }
                            base.shortMessage(getString(R.string.base_data));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (wait_dialog.isShowing()) {
                            wait_dialog.cancel();
                        }
                        Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
                    }
                });

            });
            no.setOnClickListener(v1 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    // Renders the shared parallel lists. getCount uses array_messages, so all four lists must stay
    // the same length.
    class MyAdapter extends BaseAdapter {
        final ArrayList<String> array_names;
        final ArrayList<String> array_answers;
        final ArrayList<String> array_messages;

        MyAdapter(ArrayList<String> names, ArrayList<String> answers, ArrayList<String> messages) {
            array_names = names;
            array_answers = answers;
            array_messages = messages;
        }

        @Override
        public int getCount() {
            return array_messages.size();
        }

        @Override
        public Object getItem(int position) {
            return array_messages.get(position);
        }

        /**
         * The row position doubles as its ID, since rows carry no stable key.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A fresh row is inflated on every call and the recycled view is ignored, so a row
            // never carries state from another position.
            view = getLayoutInflater().inflate(R.layout.private_design_chat, null);

            LinearLayout chatLayout = view.findViewById(R.id.design_chat_linear);
            LinearLayout mLinearLayout = view.findViewById(R.id.design_chat_container);
            TextView name = view.findViewById(R.id.design_chat_name);
            TextView message_answer = view.findViewById(R.id.design_chat_answer);
            TextView separator = view.findViewById(R.id.design_chat_divider);
            TextView message_content = view.findViewById(R.id.design_chat_message);

            name.setText(array_names.get(i));
            message_content.setText(array_messages.get(i));
            // A single-space answer is the no-reply marker and hides the quote line.
            if (!array_answers.get(i).equals(" ")) {
                message_answer.setText(array_answers.get(i));
                message_answer.setVisibility(View.VISIBLE);
            } else {
                message_answer.setVisibility(View.GONE);
            }

            // Rows are told apart by display name. A row whose name equals this user's name sits
            // at the start with the second colour set; any other sits at the end. A different user
            // with the same name is therefore shown as one's own.
            if (!array_names.get(i).equals(arab_username)) {
                chatLayout.setGravity(Gravity.END);
                name.setTextColor(getResources().getColor(R.color.BaseColorDark));
                separator.setBackgroundColor(getResources().getColor(R.color.BaseColorDark));
                mLinearLayout.setBackgroundResource(R.drawable.design_input_row_one);
            } else {
                chatLayout.setGravity(Gravity.START);
                name.setTextColor(getResources().getColor(R.color.BaseColorDark3));
                separator.setBackgroundColor(getResources().getColor(R.color.BaseColorDark3));
                mLinearLayout.setBackgroundResource(R.drawable.design_input_row_two);
            }
            return view;
        }
    }

    // Layout click handler that goes through the same exit confirmation.
    public void chatBack(View view) {
        onBackPressed();
    }
}
