/*
 * Drives the register screen through its mail path in Robolectric. Every test first answers the
 * Google sign-in with a cancelled result so the mail form shows, then fills the four fields and
 * taps the register button by its label. Accepted input is checked through the preferences it
 * writes and the activity started next, which depends on the room number carried in the launch
 * intent. Each rejected attempt is checked through the toast it leaves, one rule per assertion.
 * The mail-rule test expects no German name in the preferences before a registration succeeds.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Job 14: register by Google or by mail, the name and mail rules, then on to the chosen room. */
public class RegisterTest extends AppTestBase {

    /** The register screen after Google sign-in failed, showing the mail form. */
    private GRegisterActivity mailForm(Intent intent) {
        GRegisterActivity register = launch(GRegisterActivity.class, intent).get();
        press(register, R.id.register_check_google);
        // Pressing the Google button starts sign-in for a result. receiveResult must be given that
        // same request intent so it reaches the activity's result handler, and the cancelled
        // answer is what swaps in the mail layout.
        ShadowActivity.IntentForResult signIn = shadowOf(register).getNextStartedActivityForResult();
        shadowOf(register).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        return register;
    }

    /**
     * Launches the register screen with a room number under EXTRA_CHAT_INT. In the first test,
     * room 2 leads to the training screen after a successful registration.
     */
    private GRegisterActivity register(int room) {
        return mailForm(intent(GRegisterActivity.class, "EXTRA_CHAT_INT", room));
    }

    /**
     * Sets all four fields on each call, so every attempt fully overwrites what the previous one
     * left on the same screen.
     */
    private static void fill(Activity activity, String arab, String german, String mail, String password) {
        ((EditText) activity.findViewById(R.id.register_arab)).setText(arab);
        ((EditText) activity.findViewById(R.id.register_german)).setText(german);
        ((EditText) activity.findViewById(R.id.register_mail)).setText(mail);
        ((EditText) activity.findViewById(R.id.register_password)).setText(password);
    }

    /**
     * The screen stays open after a rejection, so one instance serves many attempts in a row. The
     * returned toast is the message of the rule that failed.
     */
    private String rejection(GRegisterActivity register, String arab, String german, String mail, String password) {
        fill(register, arab, german, mail, password);
        click(register, R.string.register_register);
        return toast();
    }

    @Test
    public void newUserFallsBackToMailRegistersAndReachesTheChat() {
        // The main screen's chat button opens registration. Its intent is reused below so the room
        // it carries decides where a successful registration leads.
        BMainActivity main = launch(BMainActivity.class, intent(BMainActivity.class)).get();
        idle();
        press(main, R.id.main_chat);
        Intent toRegister = next(main);
        assertEquals(GRegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        GRegisterActivity register = mailForm(toRegister);
        assertFalse(shown(register, R.id.register_layout_google));
        assertTrue(shown(register, R.id.register_layout_mail));
        assertEquals(string(R.string.register_mail_description), text(register, R.id.register_descriptions));

        // A valid entry: two Arabic words and one German word. The stored names gain a trailing
        // colon, and the mail is stored as typed.
        fill(register, "أحمد علي", "Hans", "hans.register@example.com", "geheim123");
        click(register, R.string.register_register);
        assertEquals("Hans:", prefs().getString("German_Username", null));
        assertEquals("أحمد علي:", prefs().getString("Arab_Username", null));
        assertEquals("hans.register@example.com", prefs().getString("user_mail", null));
        assertEquals(HChatActivity.class.getName(), next(register).getComponent().getClassName());
        // After a successful registration the screen finishes itself once the next activity is
        // started.
        assertTrue(register.isFinishing());

        // Registering the same mail again is refused with the mail-password message. A new name
        // and mail then succeed, and room 2 opens the training screen instead of the chat.
        GRegisterActivity again = register(2);
        assertEquals(string(R.string.register_mail_password),
                rejection(again, "أحمد علي", "Hans", "hans.register@example.com", "geheim123"));
        fill(again, "سارة محمد", "Sara", "sara.training@example.com", "passwort1");
        click(again, R.string.register_register);
        assertEquals(ITrainingActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void eachNameRuleRejectsWithItsMessage() {
        // Each line breaks one rule while the other fields stay valid. The order of checks in the
        // activity decides which message is shown.
        GRegisterActivity register = register(1);
        String mail = "rules@example.com";
        assertEquals(string(R.string.register_error_arab_enter), rejection(register, "", "Hans", mail, "geheim123"));
        // A single Arabic word without a space fails the two-word rule, while a one-letter second
        // word fails the length rule.
        assertEquals(string(R.string.register_error_arab_two), rejection(register, "أحمدعليمحمد", "Hans", mail, "geheim123"));
        assertEquals(string(R.string.register_error_arab_less), rejection(register, "أحمد ع", "Hans", mail, "geheim123"));
        // A German name that is only a space counts as not entered.
        assertEquals(string(R.string.register_error_german_enter), rejection(register, "أحمد علي", " ", mail, "geheim123"));
        // Mixed scripts get the other language's message: Latin letters in the Arabic field give
        // the German-word error, and an Arabic letter in the German field gives the Arabic-word
        // error.
        assertEquals(string(R.string.register_error_german_word), rejection(register, "أحمد ali", "Hans", mail, "geheim123"));
        assertEquals(string(R.string.register_error_arab_word), rejection(register, "أحمد علي", "Hansأ", mail, "geheim123"));
        // The last three lines hit word lists: one banned word, and words refused as illegal in
        // either name.
        assertEquals(string(R.string.register_error_bad_words), rejection(register, "أحمد حمار", "Hans", mail, "geheim123"));
        assertEquals(string(R.string.register_error_arab_illegal), rejection(register, "أحمد المطور", "Hans", mail, "geheim123"));
        assertEquals(string(R.string.register_error_german_illegal), rejection(register, "أحمد علي", "Hans developer", mail, "geheim123"));
        // The German-illegal rejection leaves the German field empty.
        assertEquals("", ((EditText) register.findViewById(R.id.register_german)).getText().toString());
    }

    @Test
    public void mailAndPasswordRules() {
        GRegisterActivity register = register(1);
        // A four-character password is refused while the nine-character one passes. A mail without
        // an @ sign is refused.
        assertEquals(string(R.string.register_error_password), rejection(register, "أحمد علي", "Hans", "short@example.com", "kurz"));
        assertEquals(string(R.string.register_error_mail), rejection(register, "أحمد علي", "Hans", "hans.example.de", "geheim123"));
        // Neither rejected attempt wrote a name, so nothing is stored until every check passes.
        assertFalse(prefs().contains("German_Username"));
        fill(register, "أحمد علي", "Hans", "hans@example.de", "geheim123");
        click(register, R.string.register_register);
        assertEquals("hans@example.de", prefs().getString("user_mail", null));
    }
}
