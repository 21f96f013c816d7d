/*
 * Runs the registration screen that collects a German-side name and an Arabic-side name and links
 * them to a Firebase account, either through Google sign-in or, on Huawei devices or after a
 * Google failure, through e-mail and password. Google sign-in starts in registerGoogle, comes back
 * through onActivityResult and firebaseAuthWithGoogle, and must succeed before registerGoogleDone
 * accepts the names; the mail path validates the names, then the mail and password, then creates
 * the account. Both paths store the names in the LearnGermanDatabase preferences, and goToChat
 * reads them back to choose the next screen. A blacklist read from the realtime database and a
 * connectivity check can close the activity through a stored preferences flag.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Objects;

/**
 * UI state is kept in the views themselves: the Google check row is greyed and disabled once a
 * Firebase user exists, and switching to the mail path means hiding googleLayout, showing
 * mailLayout and swapping the description text.
 */
public class GRegisterActivity extends AppCompatActivity {

    /**
     * googleLayout and mailLayout are swapped together in three places: the Huawei check, a failed
     * Google intent result and a failed Firebase credential sign-in.
     */
    private LinearLayout googleCheckLayout, googleLayout, mailLayout;
    private ImageView googleCheckImage;
    private TextView googleText, registerDescriptions;

    private EditText edit_arab, edit_german, edit_mail, edit_password;

    /**
     * Shows the short and long toast-style messages and answers the connectivity check in
     * isUserBlocked.
     */
    private ZipBaseClass base;

    private FirebaseAuth registerAuth;
    private GoogleSignInClient registerGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;

    /**
     * Key of the int extra read in onCreate; the key text differs from the constant's name, so
     * callers must use this constant.
     */
    public static final String EXTRA_CHAT_MODE = "EXTRA_CHAT_INT";
    /**
     * A value of EXTRA_CHAT_ARAB sends goToChat to HChatActivity; any other value, including 0
     * when the extra is absent from the bundle, sends it to ITrainingActivity.
     */
    private int extraChat;

    public static final int EXTRA_CHAT_ARAB = 1;
    public static final int EXTRA_CHAT_GERMAN = 2;

    public static final String REGISTER_ACTIVITY_TAG = "REGISTER_ACTIVITY_TAG";

    /**
     * Filled in onStart with the idd value of each Blacklist child and compared against userID.
     */
    private ArrayList<String> blackList;
    /**
     * Replaced by the device ANDROID_ID in onCreate, so the placeholder only holds before that
     * call.
     */
    private String userID = "default";

    /**
     * Preferences key under which the mail path stores the registered address.
     */
    public static final String DATABASE_REGISTER_MAIL = "user_mail";
    public static final String DATABASE_DEFAULT_MAIL = "default@gmail.com";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive sticky mode with a hidden navigation bar is set here and set again in onResume
        // and after the exit dialog closes, because the system can show the bars again in between.
        final View view = getWindow().getDecorView();
        final int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        view.setSystemUiVisibility(options);

        setContentView(R.layout.g_register_activity);

        Toolbar toolbar = findViewById(R.id.register_toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.register_register));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        base = new ZipBaseClass(getApplicationContext());
        // This ID is the value matched against the Blacklist entries in onStart.
        userID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        blackList = new ArrayList<>();
        // Reads the blocked flag stored by an earlier blacklist fetch; finish() does not return
        // early, so the rest of onCreate still runs before the activity closes.
        isUserBlocked();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the key is missing, which goToChat treats as the training route.
        extraChat = bundle.getInt(EXTRA_CHAT_MODE);

        edit_arab = findViewById(R.id.register_arab);
        edit_german = findViewById(R.id.register_german);
        edit_mail = findViewById(R.id.register_mail);
        edit_password = findViewById(R.id.register_password);

        registerDescriptions = findViewById(R.id.register_descriptions);
        googleText = findViewById(R.id.register_text);
        googleCheckLayout = findViewById(R.id.register_check_google);
        googleCheckImage = findViewById(R.id.register_img);

        googleLayout = findViewById(R.id.register_layout_google);
        mailLayout = findViewById(R.id.register_layout_mail);

        // Huawei devices only get the mail registration
        if (Build.BRAND.toLowerCase().equals("huawei")) {
            // Runs for any casing of the brand, since it is lowercased before the comparison.
            googleLayout.setVisibility(View.GONE);
            mailLayout.setVisibility(View.VISIBLE);
            registerDescriptions.setText(getString(R.string.register_mail_description));
        }

        registerAuth = FirebaseAuth.getInstance();

        // Must run before any sign-in attempt, because signIn uses the client built here.
        createRequest();

    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so Back only opens this confirmation and leaves the
        // screen only through its OK button.
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.private_dialog_base);
        dialog.setCanceledOnTouchOutside(false);

        final TextView message = dialog.findViewById(R.id.dialog_base_message);
        final Button ok = dialog.findViewById(R.id.dialog_base_ok);
        final Button no = dialog.findViewById(R.id.dialog_base_no);

        message.setText(R.string.register_exit);

        dialog.show();

        // finish() is followed by System.exit(0), which ends the whole app process rather than
        // only this activity.
        ok.setOnClickListener(v -> {
            dialog.cancel();
            finish();
            System.exit(0);
        });

        no.setOnClickListener(v -> dialog.cancel());

        // cancel() also dismisses the dialog, so on OK or No both listeners reapply the immersive
        // flags; the dismiss listener also covers a close that does not go through cancel.
        dialog.setOnCancelListener(dialog1 -> {
            final View view = getWindow().getDecorView();
            final int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            view.setSystemUiVisibility(options);
        });

        dialog.setOnDismissListener(dialog12 -> {
            final View view = getWindow().getDecorView();
            final int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            view.setSystemUiVisibility(options);
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A user already signed in to Firebase, for example from an earlier launch, gets the same
        // completed, disabled Google row that a new successful sign-in produces.
        if (registerAuth.getCurrentUser() != null) {
            googleText.setText(R.string.register_check_done);
            googleCheckImage.setBackgroundResource(R.drawable.vector_check_box_checked);
            googleCheckLayout.setBackgroundResource(R.drawable.design_button_gray);

            googleText.setEnabled(false);
            googleCheckImage.setEnabled(false);
            googleCheckLayout.setEnabled(false);
        }

        DatabaseReference myReference = FirebaseDatabase.getInstance().getReference();
        // Reads the Blacklist node once; it is not kept in sync after this callback.
        myReference.child("Blacklist").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {

                    // Cleared first so repeated onStart calls do not pile up duplicate IDs.
                    blackList.clear();

                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // A Blacklist child without an idd value makes requireNonNull throw a
                        // NullPointerException inside this callback.
                        String id = Objects.requireNonNull(data.child("idd").getValue()).toString();
                        blackList.add(id);
                    }

                    // Only sets the flag; nothing in this class ever resets it, so a blocked
                    // device stays blocked across launches.
                    if (blackList.contains(userID)) {
                        SharedPreferences sp = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putBoolean("Chat BLOCKED", true);
                        spe.apply();
                    }

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(REGISTER_ACTIVITY_TAG, error.getMessage());
            }
        });

        // The database callback above is delivered later on the main thread, so this check reads
        // the flag as it was before the fetch; a device newly found on the list closes on its next
        // onCreate or onStart.
        isUserBlocked();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume because the system can drop immersive mode when the activity
        // loses focus.
        final View view = getWindow().getDecorView();
        final int options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        view.setSystemUiVisibility(options);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from the Google sign-in intent
        if (requestCode == RC_SIGN_IN) {
            // Builds a task from the sign-in result; getResult below throws ApiException when the
            // user cancels or sign-in fails.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                base.shortMessage(e.getMessage());
                // On any Google failure the screen falls back to mail registration instead of
                // letting the user retry Google.
                googleLayout.setVisibility(View.GONE);
                mailLayout.setVisibility(View.VISIBLE);
                registerDescriptions.setText(getString(R.string.register_mail_description));
            } catch (Throwable throwings) {
                // Failures other than ApiException only print a stack trace and switch to the mail
                // path, without a message to the user.
                throwings.printStackTrace();
                googleLayout.setVisibility(View.GONE);
                mailLayout.setVisibility(View.VISIBLE);
                registerDescriptions.setText(getString(R.string.register_mail_description));
            }

        }

    }

    private void createRequest() {

        // The ID token must be requested, because firebaseAuthWithGoogle builds its Firebase
        // credential from acct.getIdToken(); the e-mail scope is requested as well.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail().build();

        registerGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        // Credential from the Google ID token alone, with no access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The listener is tied to this activity, so the Task API removes it when the activity
        // stops and a late result is then not applied.
        registerAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {

                        // Same finished state that onStart shows for an existing user; the
                        // disabled row keeps a second sign-in from starting.
                        googleText.setText(R.string.register_check_done);
                        googleCheckImage.setBackgroundResource(R.drawable.vector_check_box_checked);
                        googleCheckLayout.setBackgroundResource(R.drawable.design_button_gray);

                        googleText.setEnabled(false);
                        googleCheckImage.setEnabled(false);
                        googleCheckLayout.setEnabled(false);

                    } else {
                        // A failed Firebase sign-in switches to the mail path and reports
                        // register_failed.
                        googleLayout.setVisibility(View.GONE);
                        mailLayout.setVisibility(View.VISIBLE);
                        registerDescriptions.setText(getString(R.string.register_mail_description));
                        base.longMessage(getString(R.string.register_failed));
                    }

                });

    }

    private void signIn() {
        // The result comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = registerGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void registerUserWithMail(String mail, String password, String german_user, String arab_user, String user_mail) {

        // Any failure, such as an address already in use or a password Firebase rejects, gives the
        // same register_mail_password message.
        registerAuth.createUserWithEmailAndPassword(mail, password).addOnCompleteListener(
                task -> {

                    if (task.isSuccessful()) {
                        // The names must be saved before goToChat, which reads them from
                        // preferences and would otherwise find only the fallback values and show
                        // register_error.
                        saveUserDataWithMail(german_user, arab_user, user_mail);
                        base.longMessage(getString(R.string.register_done));
                        goToChat();
                    } else {
                        base.longMessage(getString(R.string.register_mail_password));
                    }

                }
        );

    }

    private void isUserBlocked() {
        // Called from onCreate and onStart; either a stored block flag or no connection reported
        // by base closes the screen.
        SharedPreferences sp = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        boolean isBlocked = sp.getBoolean("Chat BLOCKED", false);

        if (isBlocked) {
            finish();
        }

        // Checked even when the block flag already triggered finish(), so finish() can be called
        // twice.
        if (!base.isConnected()) {
            finish();
        }

    }

    /**
     * A colon is appended to each name, so "Anna" is stored as "Anna:"; goToChat's fallback values
     * end in a colon in the same way.
     */
    private void saveUserData(String germanName, String arabName) {
        SharedPreferences sp = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("German_Username", (germanName + ":"));
        spe.putString("Arab_Username", (arabName + ":"));
        spe.apply();
    }

    private void saveUserDataWithMail(String germanName, String arabName, String userMail) {
        SharedPreferences sp = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("German_Username", (germanName + ":"));
        spe.putString("Arab_Username", (arabName + ":"));
        // The address is stored under DATABASE_REGISTER_MAIL alongside the names.
        spe.putString(DATABASE_REGISTER_MAIL, userMail);
        spe.apply();
    }

    /**
     * Callers pass the German field as edit_1 and the Arabic field as edit_2; returns true only
     * when every check passes, and each failure clears one field, focuses it and shows a single
     * message.
     */
    private boolean isRegister(String germanName, String arabName, EditText edit_1, EditText edit_2) {

        // The trimmed copies are only used for checking; callers save the names as typed.
        germanName = germanName.trim();
        arabName = arabName.trim();

        // The Arabic name must hold a space and be at least 8 characters after trimming, and the
        // German name must be non-empty; for example "ab cdefg" (8 characters) passes this gate,
        // while "ab cdef" (7) goes to the else branch.
        if (!(arabName.isEmpty()) && arabName.contains(" ") && arabName.length() >= 8 && !germanName.isEmpty()) {

            // Any lowercase Latin letter in the Arabic name rejects it; the checks below run only
            // once this one passes, and the first rule that matches decides the message.
            if ((arabName.contains("q")) || (arabName.contains("w")) || (arabName.contains("e")) || (arabName.contains("r")) ||
                    (arabName.contains("t")) || (arabName.contains("c")) || (arabName.contains("v")) || (arabName.contains("y")) ||
                    (arabName.contains("x")) || (arabName.contains("b")) || (arabName.contains("u")) || (arabName.contains("z")) ||
                    (arabName.contains("n")) || (arabName.contains("i")) || (arabName.contains("l")) || (arabName.contains("m")) ||
                    (arabName.contains("p")) || (arabName.contains("j")) || (arabName.contains("a")) || (arabName.contains("h")) ||
                    (arabName.contains("s")) || (arabName.contains("g")) || (arabName.contains("d")) || (arabName.contains("f")) ||
                    (arabName.contains("o")) || (arabName.contains("k"))) {

                edit_2.setText("");
                edit_2.requestFocus();
                base.longMessage(getString(R.string.register_error_german_word));
                return false;

            }

            // The German name is rejected if it contains any of these escaped non-Latin code
            // points.
            if ((germanName.contains("\u0630")) || (germanName.contains("\u0636")) || (germanName.contains("\u0635")) || (germanName.contains("\u062b")) ||
                    (germanName.contains("\u0642")) || (germanName.contains("\u0625")) || (germanName.contains("\u0631")) || (germanName.contains("\u0641")) ||
                    (germanName.contains("\u0624")) || (germanName.contains("\u0644\u0627")) || (germanName.contains("\u063a")) || (germanName.contains("\u0621")) ||
                    (germanName.contains("\u0649")) || (germanName.contains("\u0639")) || (germanName.contains("\u0626")) || (germanName.contains("\u0622")) ||
                    (germanName.contains("\u0647")) || (germanName.contains("\u0637")) || (germanName.contains("\u0629")) || (germanName.contains("\u062e")) ||
                    (germanName.contains("\u0643")) || (germanName.contains("\u0648")) || (germanName.contains("\u062d")) || (germanName.contains("\u0645")) ||
                    (germanName.contains("\u0632")) || (germanName.contains("\u062c")) || (germanName.contains("\u0646")) || (germanName.contains("\u0638")) ||
                    (germanName.contains("\u062f")) || (germanName.contains("\u062a")) || (germanName.contains("\u0625")) || (germanName.contains("\u0634")) ||
                    (germanName.contains("\u0627")) || (germanName.contains("\u0623")) || (germanName.contains("\u0633")) || (germanName.contains("\u0644")) ||
                    (germanName.contains("\u064a")) || (germanName.contains("\u0628"))) {

                edit_1.setText("");
                edit_1.requestFocus();
                base.longMessage(getString(R.string.register_error_arab_word));
                return false;

            }

            // The Arabic name is checked against this list of escaped substrings and rejected with
            // register_error_bad_words on any match, including a match inside a longer word.
            if ((arabName.contains("\u0643\u0633")) || (arabName.contains("\u0643\u0633\u0647\u0627")) || (arabName.contains("\u0643\u0633\u0643")) || (arabName.contains("\u0643\u0633\u064a")) ||
                    (arabName.contains("\u0632\u0628")) || (arabName.contains("\u0632\u0628\u064a")) || (arabName.contains("\u0632\u0628\u0648")) || (arabName.contains("\u0637\u064a\u0638")) ||
                    (arabName.contains("\u0637\u064a\u0638\u064a")) || (arabName.contains("\u0637\u064a\u0638\u0643")) || (arabName.contains("\u0625\u064a\u0631\u064a")) || (arabName.contains("\u0627\u064a\u0631\u064a")) ||
                    (arabName.contains("\u0623\u064a\u0631\u0643")) || (arabName.contains("\u0625\u064a\u0631\u0643")) || (arabName.contains("\u0627\u064a\u0631\u0643")) || (arabName.contains("\u0623\u064a\u0631\u0648")) ||
                    (arabName.contains("\u0627\u064a\u0631\u0648")) || (arabName.contains("\u0625\u064a\u0631\u0648")) || (arabName.contains("\u0637\u064a\u0638\u0648")) || (arabName.contains("\u064a\u0644\u0639\u0646")) ||
                    (arabName.contains("\u0628\u0643\u0633")) || (arabName.contains("\u062a\u0644\u062d\u0633")) || (arabName.contains("\u062a\u0645\u0635\u0648")) || (arabName.contains("\u0645\u0635\u0648")) ||
                    (arabName.contains("\u0646\u064a\u0643")) || (arabName.contains("\u0646\u064a\u0627\u0643\u0629")) || (arabName.contains("\u0646\u064a\u0643\u0643")) || (arabName.contains("\u0646\u064a\u0643\u0648")) ||
                    (arabName.contains("\u0637\u064a\u0638\u0647\u0627")) || (arabName.contains("\u0646\u064a\u0643\u0647\u0627")) || (arabName.contains("\u0628\u062e\u0634\u064a")) || (arabName.contains("\u064a\u062e\u0634\u0643")) ||
                    (arabName.contains("\u0628\u062e\u0634\u0647")) || (arabName.contains("\u0639\u064a\u0631")) || (arabName.contains("\u0639\u064a\u0631\u064a")) || (arabName.contains("\u0632\u0628\u0631")) ||
                    (arabName.contains("\u0632\u0628\u0631\u064a")) || (arabName.contains("\u0644\u062d\u0627\u0633")) || (arabName.contains("\u0644\u062d\u0633\u0648")) || (arabName.contains("\u0623\u0628\u0648\u0643")) ||
                    (arabName.contains("\u0623\u0645\u0643")) || (arabName.contains("\u0623\u062e\u062a\u0643")) || (arabName.contains("\u0634\u0631\u0641\u0643")) || (arabName.contains("\u0625\u0644\u0639\u0646")) ||
                    (arabName.contains("\u0627\u0644\u0639\u0646")) || (arabName.contains("\u0632\u0628\u0631\u0648")) || (arabName.contains("\u0645\u0635\u0645\u0635")) || (arabName.contains("\u0634\u0631\u0641\u0647\u0627")) ||
                    (arabName.contains("\u0643\u0644\u0628")) || (arabName.contains("\u0643\u0644\u0628\u064a")) || (arabName.contains("\u062d\u0645\u0627\u0631")) || (arabName.contains("\u062d\u0645\u0627\u0631\u0629")) ||
                    (arabName.contains("\u062b\u0648\u0631")) || (arabName.contains("\u0628\u0642\u0631\u0629")) || (arabName.contains("\u062c\u0628\u0627\u0646")) || (arabName.contains("\u0628\u063a\u0644")) ||
                    (arabName.contains("\u063a\u0628\u064a")) || (arabName.contains("\u063a\u0628\u064a\u0629")) || (arabName.contains("\u0646\u0627\u064a\u0643")) || (arabName.contains("\u0645\u0631\u064a\u062d\u0647\u0645")) ||
                    (arabName.contains("\u0623\u063a\u0628\u064a\u0627\u0621")) || (arabName.contains("\u062d\u0645\u064a\u0631")) || (arabName.contains("\u0628\u0642\u0631")) || (arabName.contains("\u062c\u062d\u0627\u0634")) ||
                    (arabName.contains("\u062e\u0648\u0627\u062a\u0643\u0645")) || (arabName.contains("\u0623\u0645\u0647\u0627\u062a\u0643\u0645")) || (arabName.contains("\u0646\u0633\u0648\u0646\u0643\u0645")) || (arabName.contains("\u0634\u0631\u0645\u0648\u0637\u0629")) ||
                    (arabName.contains("\u0634\u0631\u0645\u0648\u0637")) || (arabName.contains("\u0645\u0646\u064a\u0648\u0643\u0629")) || (arabName.contains("\u0639\u0627\u0647\u0631\u0629")) || (arabName.contains("\u0639\u0631\u0635")) ||
                    (arabName.contains("\u0639\u0631\u0635\u0629")) || (arabName.contains("\u0634\u0644\u0643\u0629")) || (arabName.contains("\u0642\u062d\u0628\u0629")) || (arabName.contains("\u0643\u0644\u0633\u0648\u0646\u0643")) ||
                    (arabName.contains("\u0633\u062a\u064a\u0627\u0646\u0629")) || (arabName.contains("\u0643\u0644\u0633\u0648\u0646")) || (arabName.contains("\u0628\u062f\u064a \u0628\u0646\u062a")) || (arabName.contains("\u0628\u062f\u064a \u0634\u0628")) ||
                    (arabName.contains("\u0628\u062f\u064a \u0628\u0646\u0648\u062a\u0629")) || (arabName.contains("\u0631\u064a\u062d\u0647\u0627")) || (arabName.contains("\u0646\u064a\u0643\u0647\u0627")) || (arabName.contains("\u0628\u0643\u0633\u0647\u0627")) ||
                    (arabName.contains("\u0639\u0631\u0636\u0643")) || (arabName.contains("\u0639\u0636\u0648")) || (arabName.contains("\u0645\u0631\u062a\u0643")) || (arabName.contains("\u062e\u0631\u0649")) ||
                    (arabName.contains("\u062e\u0631\u0627\u064a")) || (arabName.contains("\u062e\u0631\u064a\u0629")) || (arabName.contains("\u062e\u0631\u0627")) || (arabName.contains("\u064a\u0644\u0639\u0646\u0643")) ||
                    (arabName.contains("\u062e\u0636\u0648")) || (arabName.contains("\u0627\u062d\u0644\u0628\u0648")) || (arabName.contains("\u062e\u0636\u0648\u0627")) || (arabName.contains("\u0627\u062d\u0644\u0628\u0648\u0627")) ||
                    (arabName.contains("\u0645\u0645\u062d\u0648\u0646\u0629")) || (arabName.contains("\u0645\u0645\u062d\u0648\u0646")) || (arabName.contains("\u0646\u064a\u0627\u0643")) || (arabName.contains("\u0623\u062d\u0637\u0648")) ||
                    (arabName.contains("\u0623\u062f\u062e\u0644\u0647")) || (arabName.contains("\u0627\u062f\u062e\u0644\u0647")) || (arabName.contains("\u0627\u062d\u0637\u0648")) || (arabName.contains("\u0644\u0648\u0637")) ||
                    (arabName.contains("\u0644\u0648\u0637\u064a")) || (arabName.contains("\u0633\u0627\u0644\u0628"))) {

                edit_2.setText("");
                edit_2.requestFocus();
                base.longMessage(getString(R.string.register_error_bad_words));
                return false;

            }

            // The last entry equals goToChat's Arabic fallback without the appended colon, so a
            // typed name cannot look like the stored default.
            if ((arabName.contains("\u0645\u0628\u0631\u0645\u062c")) || (arabName.contains("\u062a\u0637\u0628\u064a\u0642")) || (arabName.contains("\u0628\u0631\u0645\u062c\u0629")) ||
                    (arabName.contains("\u0627\u0644\u062a\u0637\u0628\u064a\u0642")) || (arabName.contains("\u0628\u0631\u0646\u0627\u0645\u062c")) || (arabName.contains("\u0645\u0628\u0631\u0645\u062c\u0629")) ||
                    (arabName.contains("\u0645\u0637\u0648\u0631")) || (arabName.contains("\u0645\u0637\u0648\u0631\u0629")) || (arabName.contains("\u0645\u0635\u0645\u0645")) ||
                    (arabName.contains("\u0645\u0635\u0645\u0645\u0629")) || (arabName.contains("\u0645\u0633\u062a\u062e\u062f\u0645 \u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641:"))) {

                edit_2.setText("");
                edit_2.requestFocus();
                base.longMessage(getString(R.string.register_error_arab_illegal));
                return false;

            }

            // Case-sensitive substring checks; "Unknown User:" is goToChat's German fallback, and
            // "App" also matches any name that contains "Application".
            if ((germanName.contains("programmer")) || (germanName.contains("developer")) || (germanName.contains("designer")) ||
                    (germanName.contains("App")) || (germanName.contains("Application")) || (germanName.contains("Unknown User:"))) {

                edit_1.setText("");
                edit_1.requestFocus();
                base.longMessage(getString(R.string.register_error_german_illegal));
                return false;

            }

            return true;

        } else {

            // Finds which part of the gate failed, checking in order: empty Arabic name, missing
            // space, fewer than 8 characters, empty German name.
            if (arabName.isEmpty()) {

                edit_2.setText("");
                edit_2.requestFocus();
                base.longMessage(getString(R.string.register_error_arab_enter));
                return false;

            }

            if (!(arabName.contains(" "))) {

                edit_2.setText("");
                edit_2.requestFocus();
                base.longMessage(getString(R.string.register_error_arab_two));
                return false;

            }

            // Length is counted after trimming and includes the space, so "ab cdef" (7 characters)
            // lands here.
            if (arabName.length() < 8) {

                edit_2.setText("");
                edit_2.requestFocus();
                base.longMessage(getString(R.string.register_error_arab_less));
                return false;

            }

            if (germanName.isEmpty()) {

                edit_1.setText("");
                edit_1.requestFocus();
                base.longMessage(getString(R.string.register_error_german_enter));
                return false;

            }

            edit_2.setText("");
            edit_1.setText("");
            edit_2.requestFocus();
            base.longMessage(getString(R.string.register_error_unknown));

            return false;

        }

    }

    /**
     * Returns true only for a syntactically valid address with a password of at least 8
     * characters; otherwise the field at fault is cleared and focused.
     */
    private boolean isMailRegister(String mail, String password, EditText edit_mail, EditText edit_pass) {

        if (!(mail.isEmpty()) && mail.contains("@") && Patterns.EMAIL_ADDRESS.matcher(mail).matches() && !(password.isEmpty()) && password.length() >= 8) {

            return true;

        } else if (!(mail.isEmpty()) && mail.contains("@") && Patterns.EMAIL_ADDRESS.matcher(mail).matches() && (password.isEmpty() || password.length() < 8)) {
            // Reached only when the address is valid, so only the password field is cleared.
            edit_pass.setText("");
            edit_pass.requestFocus();
            base.longMessage(getString(R.string.register_error_password));
            return false;
        }

        // Any empty, @-less or pattern-failing address ends here, whatever the password.
        edit_mail.setText("");
        edit_mail.requestFocus();
        base.longMessage(getString(R.string.register_error_mail));

        return false;

    }

    /**
     * Needs names stored by saveUserData or saveUserDataWithMail; the fallbacks are used only when
     * a key is missing.
     */
    private void goToChat() {

        String germanName = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getString("German_Username", "Unknown User:");
        String arabName = getSharedPreferences("LearnGermanDatabase", MODE_PRIVATE).getString("Arab_Username", "\u0645\u0633\u062a\u062e\u062f\u0645 \u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641:");

        // Both keys at their fallbacks means nothing was stored, so no screen change happens.
        if (germanName.equals("Unknown User:") && arabName.equals("\u0645\u0633\u062a\u062e\u062f\u0645 \u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641:")) {

            base.longMessage(getString(R.string.register_error));

        } else {

            Intent goToChat;

            if (extraChat == EXTRA_CHAT_ARAB) {
                goToChat = new Intent(this, HChatActivity.class);
            } else {
                goToChat = new Intent(this, ITrainingActivity.class);
            }

            startActivity(goToChat);
            // Finishing keeps the registration screen off the back stack of the next screen.
            finish();

        }

    }

    /**
     * The View parameter is unused; the Google flow continues in onActivityResult.
     */
    public void registerGoogle(View view) {
        signIn();
    }

    /**
     * Completes the Google path, which needs a signed-in Firebase user; after a failed isRegister
     * the generic register_error appears on top of the specific message.
     */
    public void registerGoogleDone(View view) {

        String nameGerman = edit_german.getText().toString();
        String nameArabic = edit_arab.getText().toString();

        if (isRegister(nameGerman, nameArabic, edit_german, edit_arab)) {

            if (registerAuth.getCurrentUser() != null) {

                // The untrimmed field text is saved, so surrounding spaces are kept in the stored
                // names.
                saveUserData(nameGerman, nameArabic);
                base.longMessage(getString(R.string.register_done));
                goToChat();

            } else {
                base.longMessage(getString(R.string.register_google_error));
            }

        } else {
            base.longMessage(getString(R.string.register_error));
        }

    }

    /**
     * Completes the mail path: names are checked first, and the address and password are only
     * checked once the names pass.
     */
    public void registerMailDone(View view) {

        String nameGerman = edit_german.getText().toString();
        String nameArabic = edit_arab.getText().toString();

        // Mail and password are trimmed before validation and account creation, but the names are
        // not.
        String mail = edit_mail.getText().toString().trim();
        String password = edit_password.getText().toString().trim();

        if (isRegister(nameGerman, nameArabic, edit_german, edit_arab)) {

            if (isMailRegister(mail, password, edit_mail, edit_password)) {

                // The same trimmed address is used to create the Firebase account and is stored in
                // preferences by saveUserDataWithMail.
                registerUserWithMail(mail, password, nameGerman, nameArabic, mail);

            }

        }

    }

    /**
     * Goes through the same exit confirmation as the system Back button.
     */
    public void registerBack(View view) {
        onBackPressed();
    }

}
