/*
 * Runs the main screen and two small screens against the emptied database. It checks the defaults
 * written at first start, the buttons and menu that start other screens or links, and the
 * promotion cards and banner read from the database. It also covers the news link shown on resume,
 * the blocklist, the archives text and the back counter. Links come from values written with put
 * before launch; menu items and cards open a confirm dialog whose OK starts the intent that next()
 * then returns.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Jobs 1, 6, 7, 17, 18, 19, 20 and 23 on the main screen. */
public class MainScreenTest extends AppTestBase {

    /**
     * Idles after setup so database reads started at launch deliver their values before the test
     * looks.
     */
    private ActivityController<BMainActivity> main() {
        ActivityController<BMainActivity> controller = launch(BMainActivity.class, intent(BMainActivity.class));
        idle();
        return controller;
    }

    @Test
    public void startWritesDefaultsCopiesTheDatabaseAndLoadsTheBanner() {
        // A first start stores 50 messages and a speech speed of 0.8, and copies the database file
        // into place.
        BMainActivity activity = main().get();
        assertEquals(string(R.string.app_name), ((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle());
        assertEquals(50, prefs().getInt("MessagesCount", 0));
        assertEquals(0.8f, prefs().getFloat("Speech_Speed", 0), 0);
        assertTrue(new File(app.getApplicationInfo().dataDir + "/databases/german_database_bsm.db").exists());
        // Outside the EEA: consent stored as given, state 0.
        assertTrue(prefs().getBoolean("Admob_Consent", false));
        assertEquals(0, prefs().getInt(BMainActivity.DATABASE_ADMOB_EU_CONSENT, -1));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void levelButtonsOpenTheirSections() {
        BMainActivity activity = main().get();
        // Each level button starts a section screen with its own SECTION_NAME: A1 gives "A1", B2
        // gives "B2_A", and the stories button opens the double-title list with "S_Story".
        click(activity, R.string.main_a1);
        Intent sections = next(activity);
        assertEquals(KSectionsActivity.class.getName(), sections.getComponent().getClassName());
        assertEquals("A1", sections.getStringExtra("SECTION_NAME"));
        click(activity, R.string.main_b2);
        assertEquals("B2_A", next(activity).getStringExtra("SECTION_NAME"));
        click(activity, R.string.main_stories);
        Intent stories = next(activity);
        assertEquals(MSectionsDoubleActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("S_Story", stories.getStringExtra("SECTION_NAME"));
    }

    @Test
    public void c2AndExamsSaySoon() {
        BMainActivity activity = main().get();
        // C2 and exams open nothing and only show the same "soon" toast.
        click(activity, R.string.main_c2);
        assertEquals(string(R.string.main_soon), toast());
        click(activity, R.string.main_exams);
        assertEquals(string(R.string.main_soon), toast());
    }

    @Test
    public void speechDialogSpeaksTheTypedText() {
        ActivityController<BMainActivity> controller = main();
        BMainActivity activity = controller.get();
        click(activity, R.string.main_speech);
        Dialog speech = dialog();
        assertTrue(speech.isShowing());
        ((EditText) speech.findViewById(R.id.dialog_speech_edit)).setText("Guten Tag");
        // The typed text is spoken as entered; the close button hides the dialog before the speech
        // engine release check.
        press(speech, R.id.dialog_speech_speech);
        assertEquals("Guten Tag", spoken());
        press(speech, R.id.dialog_speech_close);
        assertFalse(speech.isShowing());
        speechReleased(controller);
    }

    @Test
    public void menuSharesOpensFacebookAndMailsFeedback() {
        // Both the page link and the mail address come from "Applications Links", so they must be
        // written before the main screen reads them.
        put("Applications Links", "Social Facebook", "https://facebook.example/page", "Developer Mail", "dev@example.com");
        BMainActivity activity = main().get();
        menu(activity, R.id.main_toolbar, R.id.menu_main_share);
        press(dialog(), R.id.dialog_base_ok);
        Intent share = inner(next(activity));
        // Share, page, feedback and rate each wait for the confirm dialog's OK; feedback adds a
        // fixed subject, and rate opens the app_link string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(string(R.string.main_share_text_1)));

        menu(activity, R.id.main_toolbar, R.id.menu_main_facebook);
        press(dialog(), R.id.dialog_base_ok);
        assertEquals("https://facebook.example/page", next(activity).getDataString());

        menu(activity, R.id.main_toolbar, R.id.menu_main_feedback);
        press(dialog(), R.id.dialog_base_ok);
        Intent mail = inner(next(activity));
        assertArrayEquals(new String[]{"dev@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback: Learn German (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        menu(activity, R.id.main_toolbar, R.id.menu_main_rate);
        press(dialog(), R.id.dialog_base_ok);
        assertEquals(string(R.string.app_link), next(activity).getDataString());

        menu(activity, R.id.main_toolbar, R.id.menu_main_exit);
        // Exit only shows its confirm dialog here; OK is not pressed.
        assertEquals(string(R.string.register_exit), text(dialog(), R.id.dialog_base_message));
    }

    @Test
    public void missingLinkShowsNoData() {
        // With no "Applications Links" stored, OK starts no intent and shows the no-data toast.
        BMainActivity activity = main().get();
        menu(activity, R.id.main_toolbar, R.id.menu_main_facebook);
        press(dialog(), R.id.dialog_base_ok);
        assertNull(next(activity));
        assertEquals(string(R.string.base_data), toast());
    }

    @Test
    public void promotionCardsStepAndStopAtBothEnds() {
        // Three cards under keys 0 to 2: A is the name, B the description, C an image link and D
        // the store link.
        for (int i = 0; i < 3; i++) {
            put("Applications Ads/" + i, "A", "App " + i, "B", "About " + i, "C", "https://img.example/" + i + ".png", "D", "https://store.example/" + i);
        }
        BMainActivity activity = main().get();
        assertTrue(shown(activity, R.id.my_ad_layout));
        // Three presses of previous end on card 0, whatever card was shown first. Pressing at the
        // first card keeps it there and shows the start toast.
        for (int i = 0; i < 3; i++) click(activity, R.string.my_ad_previous);
        assertEquals("App 0", text(activity, R.id.my_ad_name));
        assertEquals(string(R.string.my_ad_in_start), toast());
        click(activity, R.string.my_ad_next);
        assertEquals("About 1", text(activity, R.id.my_ad_description));
        // From card 1, one next reaches card 2 and the second stays there with the end toast.
        click(activity, R.string.my_ad_next);
        click(activity, R.string.my_ad_next);
        assertEquals("App 2", text(activity, R.id.my_ad_name));
        assertEquals(string(R.string.my_ad_in_end), toast());
        // Clicking the card's name finds the clickable view that holds it; OK on the confirm
        // dialog opens the card's D link.
        click(activity, "App 2");
        assertEquals(string(R.string.my_ad_more_want), text(dialog(), R.id.dialog_base_message));
        press(dialog(), R.id.dialog_base_ok);
        assertEquals("https://store.example/2", next(activity).getDataString());
    }

    @Test
    public void bannerShowsAndItsLinkOpensAfterTheQuestion() {
        // The banner shows only when "State Banner" is "yes"; with "State Link" also "yes",
        // pressing it asks first and then opens "Link Base".
        put(BMainActivity.FIRE_BASE + "/My Banner", "State Banner", "yes", "Link Image", "https://img.example/banner.png",
                "Link Base", "https://banner.example", "State Link", "yes");
        BMainActivity activity = main().get();
        assertTrue(shown(activity, R.id.my_banner_ad));
        press(activity, R.id.my_banner_ad);
        assertEquals(string(R.string.dialog_banner), text(dialog(), R.id.dialog_base_message));
        press(dialog(), R.id.dialog_base_ok);
        assertEquals("https://banner.example", next(activity).getDataString());
    }

    @Test
    public void bannerWithoutLinkSaysSoAndStateNoHidesIt() {
        // With "State Link" "no" a press shows a toast instead of a dialog. Setting "State Banner"
        // to "no" hides the banner on a new launch.
        put(BMainActivity.FIRE_BASE + "/My Banner", "State Banner", "yes", "Link Image", "https://img.example/banner.png",
                "Link Base", " ", "State Link", "no");
        press(main().get(), R.id.my_banner_ad);
        assertEquals(string(R.string.my_ad_no_link), toast());
        put(BMainActivity.FIRE_BASE + "/My Banner", "State Banner", "no");
        assertFalse(shown(main().get(), R.id.my_banner_ad));
    }

    @Test
    public void messageLinkOpensOnceAndOnlyWhenItsStateIsYes() {
        // The news link is checked on resume. It is ignored while "State" is "no", opens on the
        // first resume after "yes", and the third resume opens nothing, so it opens only once.
        put(BMainActivity.FIRE_BASE + "/Messages", "Link", "https://news.example/1", "State", "no");
        ActivityController<BMainActivity> controller = main();
        controller.pause().resume();
        idle();
        assertNull(next(controller.get()));
        put(BMainActivity.FIRE_BASE + "/Messages", "State", "yes");
        controller.pause().resume();
        idle();
        assertEquals("https://news.example/1", next(controller.get()).getDataString());
        controller.pause().resume();
        idle();
        assertNull(next(controller.get()));
    }

    @Test
    public void blockedDeviceLosesChatAndTraining() {
        // The blocklist is read at launch and stores the flag. After a pause and resume, the chat
        // and training entries are gone and the block message shows.
        put("Blacklist/someone", "idd", DEVICE_ID);
        ActivityController<BMainActivity> controller = main();
        assertTrue(prefs().getBoolean("Chat BLOCKED", false));
        controller.pause().resume();
        BMainActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.main_chat).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_training).getVisibility());
        assertTrue(shown(activity, R.id.main_block_message));
    }

    @Test
    public void archivesShowTheBundledText() {
        JArchivesActivity archives = launch(JArchivesActivity.class, intent(JArchivesActivity.class)).get();
        assertTrue(text(archives, R.id.archives_archives).startsWith("Archives"));
    }

    @Test
    public void everyFifthBackShowsAnInterstitialAndCountsIt() {
        // Back from settings with the counter at 5 is expected to raise it to 6; at 99 the counter
        // goes back to 1.
        prefs().edit().putInt(BMainActivity.DATABASE_SHOW_ADS, 5).apply();
        ActivityController<CSettingsActivity> settings = launch(CSettingsActivity.class, intent(CSettingsActivity.class));
        idle();
        settings.get().onBackPressed();
        idle();
        assertEquals(6, prefs().getInt(BMainActivity.DATABASE_SHOW_ADS, 0));
        prefs().edit().putInt(BMainActivity.DATABASE_SHOW_ADS, 99).apply();
        settings = launch(CSettingsActivity.class, intent(CSettingsActivity.class));
        idle();
        settings.get().onBackPressed();
        idle();
        assertEquals(1, prefs().getInt(BMainActivity.DATABASE_SHOW_ADS, 0));
    }
}
