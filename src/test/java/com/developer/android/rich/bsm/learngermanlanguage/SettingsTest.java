/*
 * Checks the settings screens. The main settings list opens its sub-screens, and after a confirm
 * dialog it starts links and mails whose targets come from the Applications Links values put in
 * beforehand. The notification screen stores the chosen schedule, highlights that button and sets
 * a repeating alarm. The sound screen stores a speech rate, replaces its speech engine and can
 * speak a test phrase. A chosen button is recognised by the drawable resource behind its
 * background: design_button_two when chosen, design_button_one otherwise.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Jobs 8, 9, 12 and 13: settings, notification schedule, speech rate and social links. */
public class SettingsTest extends AppTestBase {

    private static int background(Activity activity, int id) {
        // Robolectric records which resource a drawable was created from, and that id shows
        // whether a button is highlighted.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private ShadowAlarmManager alarms() {
        // peekNextScheduledAlarm on this shadow returns the alarm the screen set, or null once it
        // is cancelled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void settingsOpenScreensLinksAndMails() {
        // The developer mail and privacy address asserted below come from these values. The
        // rate-us and more-apps links come from string resources.
        put("Applications Links", "Developer Mail", "dev@example.com", "Developer Privacy", "https://privacy.example");
        prefs().edit().putString("German_Username", "Hans:").putString("Arab_Username", "أحمد علي:").apply();
        CSettingsActivity settings = launch(CSettingsActivity.class, intent(CSettingsActivity.class)).get();
        click(settings, R.string.settings_notifications);
        assertEquals(DNotificationSettingsActivity.class.getName(), next(settings).getComponent().getClassName());
        click(settings, R.string.settings_sound);
        assertEquals(ESoundSettingsActivity.class.getName(), next(settings).getComponent().getClassName());
        click(settings, R.string.settings_social_media);
        assertEquals(FSocialMediaActivity.class.getName(), next(settings).getComponent().getClassName());

        click(settings, R.string.settings_rate_us);
        // Each external action starts only after the dialog's OK is pressed.
        press(dialog(), R.id.dialog_base_ok);
        assertEquals(string(R.string.app_link), next(settings).getDataString());
        click(settings, R.string.settings_more_apps);
        press(dialog(), R.id.dialog_base_ok);
        assertEquals(string(R.string.app_more), next(settings).getDataString());
        click(settings, R.string.settings_privacy);
        press(dialog(), R.id.dialog_base_ok);
        assertEquals("https://privacy.example", next(settings).getDataString());

        click(settings, R.string.settings_order_app);
        press(dialog(), R.id.dialog_base_ok);
        // Mail actions are read from the intent nested in the one started. The order mail goes
        // only to the stored developer address.
        Intent order = inner(next(settings));
        assertArrayEquals(new String[]{"dev@example.com"}, order.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(order.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(string(R.string.settings_want_app)));
        click(settings, R.string.settings_feedback);
        press(dialog(), R.id.dialog_base_ok);
        assertEquals("Feedback: Learn German (Android)", inner(next(settings)).getStringExtra(Intent.EXTRA_SUBJECT));
        click(settings, R.string.settings_mercy);
        press(dialog(), R.id.dialog_base_ok);
        Intent mercy = inner(next(settings));
        assertEquals("Unblock request: Learn German (Android)", mercy.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mercy.getStringExtra(Intent.EXTRA_TEXT).contains(DEVICE_ID));
        // The unblock text holds the device id and the German name followed by a space, not the
        // stored "Hans:".
        assertTrue(mercy.getStringExtra(Intent.EXTRA_TEXT).contains("Hans "));
    }

    @Test
    public void eachScheduleIsStoredHighlightedAndSet() {
        DNotificationSettingsActivity screen = launch(DNotificationSettingsActivity.class, intent(DNotificationSettingsActivity.class)).get();
        // Each schedule press turns notifications on, stores its own flag, moves the highlight and
        // sets a repeating alarm. Six hours gives 6 × INTERVAL_HOUR = 21,600,000 ms.
        press(screen, R.id.notifications_six_hour);
        assertTrue(prefs().getBoolean("Notifications_State", false));
        assertTrue(prefs().getBoolean("Notification_Six_Hour", false));
        assertEquals(R.drawable.design_button_two, background(screen, R.id.notifications_six_hour));
        assertEquals(R.drawable.design_button_one, background(screen, R.id.notifications_hour));
        assertTrue(text(screen, R.id.notifications_descriptions).startsWith(string(R.string.notifications_six_hours_descriptions)));
        assertEquals(AlarmManager.INTERVAL_HOUR * 6, alarms().peekNextScheduledAlarm().getIntervalMs());

        // Choosing daily afterwards re-arms the alarm with INTERVAL_DAY, so the latest choice
        // replaces the earlier one.
        press(screen, R.id.notifications_day);
        assertTrue(prefs().getBoolean("Notification_Per_Day", false));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().peekNextScheduledAlarm().getIntervalMs());
        assertTrue(text(screen, R.id.notifications_descriptions).startsWith(string(R.string.notifications_day_descriptions)));
    }

    @Test
    public void soundOnlyWhenOnAndStopTogglesTheDailyAlarm() {
        DNotificationSettingsActivity screen = launch(DNotificationSettingsActivity.class, intent(DNotificationSettingsActivity.class)).get();
        // Sound can be set only while notifications are on. The toast and the missing key show
        // that the refusal writes nothing.
        press(screen, R.id.notifications_sound);
        assertEquals(string(R.string.notifications_turn_on_first), toast());
        assertFalse(prefs().contains("Notifications_Sound"));

        // With notifications off, stop turns them on with the daily schedule and an alarm. A
        // second press turns them off, clears sound and cancels the alarm.
        press(screen, R.id.notifications_stop);
        assertTrue(prefs().getBoolean("Notifications_State", false));
        assertTrue(prefs().getBoolean("Notification_Per_Day", false));
        assertNotNull(alarms().peekNextScheduledAlarm());
        press(screen, R.id.notifications_sound);
        assertTrue(prefs().getBoolean("Notifications_Sound", false));
        assertEquals(string(R.string.notifications_with_sound), text(screen, R.id.notifications_sound));

        press(screen, R.id.notifications_stop);
        // The default of true makes these checks fail unless both keys are actually stored as
        // false.
        assertEquals(false, prefs().getBoolean("Notifications_State", true));
        assertEquals(false, prefs().getBoolean("Notifications_Sound", true));
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(R.drawable.design_button_two, background(screen, R.id.notifications_stop));
        assertEquals(string(R.string.notifications_stop_descriptions), text(screen, R.id.notifications_descriptions));
    }

    @Test
    public void speechRatesAreStoredHighlightedAndTried() {
        ActivityController<ESoundSettingsActivity> controller = launch(ESoundSettingsActivity.class, intent(ESoundSettingsActivity.class));
        ESoundSettingsActivity sound = controller.get();
        // Normal speed is highlighted before any choice.
        assertEquals(R.drawable.design_button_two, background(sound, R.id.sound_speed));
        // The engine is kept before the press so the test can see that choosing a rate shuts it
        // down. The 0.2 stored for very slow is then used by the new engine.
        TextToSpeech replaced = ShadowTextToSpeech.getLastTextToSpeechInstance();
        press(sound, R.id.sound_very_slow);
        assertTrue(shadowOf(replaced).isShutdown());
        assertEquals(0.2f, prefs().getFloat("Speech_Speed", 0), 0);
        assertEquals(R.drawable.design_button_two, background(sound, R.id.sound_very_slow));
        assertEquals(R.drawable.design_button_one, background(sound, R.id.sound_speed));
        click(sound, R.string.sound_listen);
        assertEquals(string(R.string.sound_test), spoken());
        click(sound, R.string.sound_advanced);
        // The advanced button and the toolbar's settings item both open the system text-to-speech
        // settings.
        assertEquals("com.android.settings.TTS_SETTINGS", next(sound).getAction());
        menu(sound, R.id.sound_toolbar, R.id.menu_main_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", next(sound).getAction());
        // Destroying the screen shuts down the engine created after the rate change.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void socialLinksOpenAfterTheQuestion() {
        put("Applications Links", "Social Facebook", "https://facebook.example", "Social Twitter", "https://twitter.example",
                "Social Instagram", "https://instagram.example", "Social Youtube", "https://youtube.example");
        FSocialMediaActivity social = launch(FSocialMediaActivity.class, intent(FSocialMediaActivity.class)).get();
        // Runs queued main-looper work before the first click.
        idle();
        click(social, R.string.social_instagram);
        // The link opens only after the social question dialog's OK, and it uses the Instagram
        // address put above.
        assertEquals(string(R.string.dialog_social), text(dialog(), R.id.dialog_base_message));
        press(dialog(), R.id.dialog_base_ok);
        assertEquals("https://instagram.example", next(social).getDataString());
    }
}
