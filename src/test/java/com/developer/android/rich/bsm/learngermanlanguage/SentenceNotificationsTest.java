/*
 * Checks how sentences reach the user outside the lessons. The alarm receiver posts notification
 * id 2 with a random sentence, the sentence screen acts on one sentence, the home-screen widget
 * lists a table through its views factory, and the push service posts notification id 1. Posted
 * notifications are found among the shadow manager's active ones and followed through the intent
 * saved in their content PendingIntent. Tests that read sentences call copyDatabase first; without
 * it the alarm posts nothing. Widget tables are stored in their own preferences file, keyed by
 * DATABASE_WIDGET_TABLE followed by the widget id.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Jobs 10, 11, 21 and 22: sentence notifications, the sentence screen, the widget, push messages. */
public class SentenceNotificationsTest extends AppTestBase {
    /**
     * The German sentences the alarm may pick from. The alarm test checks only membership, since
     * the pick is random.
     */
    private static final List<String> NOTIFIED_GERMAN = Arrays.asList("Guten Morgen!", "Wie geht es dir?", "Ich heiße Anna.",
            "Ich kaufe Brot.", "Wo ist der Supermarkt?", "Kann ich mit Karte zahlen?");

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Linear search by notification id. It returns null when nothing with that id is active, which
     * the no-database and empty-push checks rely on.
     */
    private Notification posted(int id) {
        for (android.service.notification.StatusBarNotification status : shadowOf(notifications()).getActiveNotifications()) {
            if (status.getId() == id) return status.getNotification();
        }
        return null;
    }

    private Intent opened(Notification notification) {
        // The shadow exposes the Intent wrapped by the PendingIntent without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void alarmPostsARandomListedSentenceThatOpensTheSentenceScreen() throws Exception {
        copyDatabase();
        // The receiver is called directly instead of through a scheduled alarm, so the
        // notification is posted before the next line runs.
        new ReceiverNotification().onReceive(app, new Intent(app, ReceiverNotification.class));
        Notification notification = posted(2);
        String german = notification.extras.getString(Notification.EXTRA_TITLE);
        assertTrue(NOTIFIED_GERMAN.contains(german));
        Intent open = opened(notification);
        assertEquals(OOpenActivity.class.getName(), open.getComponent().getClassName());
        // The sentence pair travels as extras, so the opened screen shows the same German title
        // and Arabic text as the notification.
        assertEquals(german, open.getStringExtra(OOpenActivity.GERMAN_SENTENCE));
        assertEquals(notification.extras.getString(Notification.EXTRA_TEXT), open.getStringExtra(OOpenActivity.ARAB_SENTENCE));
    }

    @Test
    public void alarmPostsNothingBeforeTheDatabaseExists() {
        new ReceiverNotification().onReceive(app, new Intent(app, ReceiverNotification.class));
        assertNull(posted(2));
    }

    @Test
    public void sentenceScreenSpeaksCopiesSharesAndStopsNotifications() {
        // Notifications start switched on, so the button first reads as stop. After one press it
        // becomes a link to the notification settings.
        prefs().edit().putBoolean("Notifications_State", true).putBoolean("Notification_Per_Day", true).apply();
        ActivityController<OOpenActivity> controller = launch(OOpenActivity.class, intent(OOpenActivity.class, OOpenActivity.SENTENCES_MODE,
                OOpenActivity.NOTIFICATIONS_MODE, OOpenActivity.GERMAN_SENTENCE, "Ich kaufe Brot.", OOpenActivity.ARAB_SENTENCE, "أنا أشتري الخبز."));
        OOpenActivity open = controller.get();
        assertEquals("Ich kaufe Brot.", text(open, R.id.open_german));
        assertEquals(string(R.string.open_stop_notifications), text(open, R.id.open_notifications));
        click(open, R.string.main_speech);
        assertEquals("Ich kaufe Brot.", spoken());
        click(open, R.string.sentences_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text begins with German, a newline, then Arabic. startsWith leaves room for
        // anything appended after the pair.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Ich kaufe Brot.\nأنا أشتري الخبز."));
        click(open, R.string.sentences_share);
        // The share text is read from the intent nested inside the one the screen started.
        assertTrue(inner(next(open)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Ich kaufe Brot."));
        click(open, R.string.settings_sound);
        assertEquals(ESoundSettingsActivity.class.getName(), next(open).getComponent().getClassName());
        // The same button has two roles. While notifications are on it turns them off, shows a
        // toast and relabels itself; the next press opens DNotificationSettingsActivity.
        press(open, R.id.open_notifications);
        assertFalse(prefs().getBoolean("Notifications_State", true));
        assertEquals(string(R.string.notifications_stop_done), toast());
        assertEquals(string(R.string.settings_notifications), text(open, R.id.open_notifications));
        press(open, R.id.open_notifications);
        assertEquals(DNotificationSettingsActivity.class.getName(), next(open).getComponent().getClassName());
        click(open, R.string.open_close);
        assertTrue(open.isFinishing());
        speechReleased(controller);
    }

    @Test
    public void sentenceScreenFallsBackToTheFirstRowOutOfRange() throws Exception {
        copyDatabase();
        // Table A2_07 has no row 9, so the screen falls back to its first row and shows
        // base_error. Widget mode also hides the notification button.
        OOpenActivity open = launch(OOpenActivity.class, intent(OOpenActivity.class, OOpenActivity.SENTENCES_MODE, OOpenActivity.WIDGET_MODE,
                OOpenActivity.SENTENCES_TABLE, "A2_07", OOpenActivity.SENTENCES_NUM, 9)).get();
        assertEquals("Ich kaufe Brot.", text(open, R.id.open_german));
        assertEquals(string(R.string.base_error), toast());
        assertFalse(shown(open, R.id.open_notifications));
    }

    @Test
    public void eachWidgetIsConfiguredListsItsTableAndATapOpensItsOwnRow() throws Exception {
        copyDatabase();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Both widgets share one provider but get their own ids. The second has A1_01 stored
        // beforehand, so its entry sits beside the first widget's.
        int first = shadowOf(manager).createWidget(WidgetSentence.class, R.layout.widget_design_sentence);
        int second = shadowOf(manager).createWidget(WidgetSentence.class, R.layout.widget_design_sentence);
        app.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).edit()
                .putString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + second, "A1_01").apply();
        WidgetSentenceConfigureActivity configure = launch(WidgetSentenceConfigureActivity.class,
                intent(WidgetSentenceConfigureActivity.class, AppWidgetManager.EXTRA_APPWIDGET_ID, first)).get();
        Spinner spinner = configure.findViewById(R.id.widget_spinner);
        // Spinner item 1 is A2 - Einkaufen. Choosing it gives the first widget a three-row table
        // whose row 1 is the supermarket question.
        assertEquals("A2 - Einkaufen", spinner.getAdapter().getItem(1));
        spinner.setSelection(1);
        click(configure, R.string.widget_done);
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

        RemoteViewsService.RemoteViewsFactory factory = factory(first);
        assertEquals(3, factory.getCount());
        TextView item = (TextView) factory.getViewAt(1).apply(app, null);
        // Each row is one TextView: German, the half-divider string and Arabic, joined by
        // newlines.
        assertEquals("Wo ist der Supermarkt?\n" + string(R.string.base_half_divider) + "\nأين السوبرماركت؟", item.getText().toString());

        Intent open = tapRow(first, 1);
        assertEquals(OOpenActivity.class.getName(), open.getComponent().getClassName());
        OOpenActivity sentence = launch(OOpenActivity.class, open).get();
        assertEquals("Wo ist der Supermarkt?", text(sentence, R.id.open_german));
    }

    /** Taps a widget row as the home screen does: the widget's template filled in by the row's own intent. */
    private Intent tapRow(int widgetId, int position) throws Exception {
        RemoteViews row = factory(widgetId).getViewAt(position);
        // Marking the row as a collection child makes apply keep its fill-in intent as a view tag.
        // The next line reads it back under the framework's own fillInIntent id.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        Object response = row.apply(app, null).getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
        PendingIntent template = (PendingIntent) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
                .findViewById(R.id.widget_design_stack).getTag();
        // mFillIntent holds the row's own extras. Sending the widget's template PendingIntent with
        // it merges them, as a launcher does on a tap.
        template.send(app, 0, ReflectionHelpers.getField(response, "mFillIntent"));
        idle();
        // idle lets the send finish, so the started activity is recorded before it is read.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void widgetWithoutAListedTableTakesOneFromTheList() throws Exception {
        copyDatabase();
        // Q_01 is not one of the listed tables. Building the factory replaces it with one of
        // A1_01, A2_07 or B1_01 and writes that choice back to the widget preferences.
        app.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).edit()
                .putString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + 7, "Q_01").apply();
        RemoteViewsService.RemoteViewsFactory factory = factory(7);
        String table = app.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE)
                .getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + 7, null);
        assertTrue(Arrays.asList("A1_01", "A2_07", "B1_01").contains(table));
        // The row count matches the German column of whichever table was picked, read straight
        // through the database helper.
        assertEquals(new ZipDataBaseHelper(app).getData(table, "german").size(), factory.getCount());
    }

    private RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
        // Each call sets up a fresh WidgetService, so factories share only the stored preferences
        // and the database.
        WidgetService service = Robolectric.setupService(WidgetService.class);
        return service.onGetViewFactory(new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheMainScreen() {
        ServiceFirebaseMessaging service = Robolectric.setupService(ServiceFirebaseMessaging.class);
        // A message without a title and body posts nothing. One with both posts id 1 on the
        // fire_channel_id channel, and tapping it opens the main screen.
        service.onMessageReceived(new RemoteMessage());
        assertNull(posted(1));
        service.onMessageReceived(new RemoteMessage("Neue Lektion", "Lerne heute zehn neue Wörter"));
        Notification notification = posted(1);
        assertEquals("Neue Lektion", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lerne heute zehn neue Wörter", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(string(R.string.fire_channel_id), notification.getChannelId());
        assertEquals(BMainActivity.class.getName(), opened(notification).getComponent().getClassName());
    }
}
