package com.developer.android.rich.bsm.learngermanlanguage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** What the tests share: the app, the database replacement emptied, and short ways to look. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Written as the device's secure ANDROID_ID, so tests can match it against a message's "idd"
     * field and against blocklist entries.
     */
    static final String DEVICE_ID = "device-under-test";
    Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // Empties the whole database root before each test, so data put by one test never reaches
        // the next.
        FirebaseDatabase.getInstance().getReference().removeValue();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Lets any callbacks posted by the removal run before the test writes its own data.
        idle();
    }

    /** Writes children under a path of the database replacement, as the site's owner would. */
    static void put(String path, Object... keysAndValues) {
        Map<String, Object> update = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException. updateChildren merges, so children not
        // named here are kept.
        for (int i = 0; i < keysAndValues.length; i += 2) update.put((String) keysAndValues[i], keysAndValues[i + 1]);
        root().child(path).updateChildren(update);
    }

    static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static void idle() {
        // Runs everything already posted to the main looper, which is where database and click
        // callbacks arrive. Checks made before this see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
    }

    void copyDatabase() throws Exception {
        new ZipDataBaseHelper(app).createDatabase();
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() drives create, start, post-create, resume and visible, so the screen is fully
        // shown when returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    Intent intent(Class<?> type, Object... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            // Integers become int extras so that getIntExtra finds them. Every other value is cast
            // to String, so any other type throws ClassCastException.
            if (value instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) value);
            else intent.putExtra((String) extras[i], (String) value);
        }
        return intent;
    }

    static Intent next(Activity activity) {
        // Consumes the intent: a second call returns the following one, or null when no other
        // screen was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent inside a chooser, or the intent itself. */
    static Intent inner(Intent intent) {
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return target != null ? target : intent;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String spoken() {
        // Reads the most recently created engine, so after a resume that made a new engine this
        // reads the new one.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** The engine that resume replaces, and the last one once the screen is destroyed, are shut down. */
    static void speechReleased(ActivityController<? extends Activity> controller) {
        // Taken before pause and resume, so it names the engine that resume is expected to
        // replace.
        TextToSpeech replaced = ShadowTextToSpeech.getLastTextToSpeechInstance();
        controller.pause().resume();
        assertTrue(shadowOf(replaced).isShutdown());
        // The engine made by that resume, which destroying the screen must shut down.
        TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(last).isShutdown());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Presses the dialog's button and lets the callbacks it starts arrive. */
    static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The list row at a position, as the list's own adapter builds it. */
    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null convertView forces a fresh row. The row is not attached to the list, so a click
        // on it runs only the row's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** Presses the activity's view with this id, which must be on screen. */
    static void press(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also checks every ancestor, so a view inside a hidden layout fails here instead
        // of being clicked.
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    /** Presses the shown clickable view that shows this text or holds a view that does, as a user does. */
    static void click(Activity activity, String label) {
        // Starts at the decor view, so views outside the content layout, such as the toolbar, are
        // searched too.
        View view = find(activity.getWindow().getDecorView(), label, null);
        assertNotNull(label, view);
        view.performClick();
        idle();
    }

    void click(Activity activity, int labelId) {
        click(activity, string(labelId));
    }

    private static View find(View view, String label, View holder) {
        // Skips hidden subtrees entirely. The nearest clickable view on the path becomes the
        // holder.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.isClickable()) holder = view;
        // The text must match exactly. A matching text view with no clickable view above it, or
        // itself, is passed over.
        if (holder != null && view instanceof TextView && label.equals(((TextView) view).getText().toString())) return holder;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            // Returns the first match in depth-first order.
            View found = find(((ViewGroup) view).getChildAt(i), label, holder);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks an item of the toolbar's inflated options menu, as a user does. */
    static void menu(Activity activity, int toolbarId, int itemId) {
        // performIdentifierAction returns false when no item has this id or nothing handles it,
        // which fails the test.
        assertTrue(((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    String string(int id) {
        return app.getString(id);
    }
}
