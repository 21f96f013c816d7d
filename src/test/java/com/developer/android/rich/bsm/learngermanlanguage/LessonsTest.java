/*
 * Walks the lesson screens that read the bundled database: level and grammar section lists, the
 * sentences screen and the stories list with its reading screen. Each test copies the database
 * first, then opens screens with the intent extras the previous screen would send, and checks the
 * next started intent, the rows the adapters build, spoken text and the clipboard. Screens that
 * speak are finally checked to shut down their speech engine.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2 to 5: sections, grammar and B2, sentences, stories; the bundled database behind them. */
public class LessonsTest extends AppTestBase {

    /**
     * Runs before every test because each screen here reads its rows from the copied file.
     */
    @Before
    public void bundledDatabase() throws Exception {
        copyDatabase();
    }

    /**
     * Builds the row through the list's adapter, clicks the given button in it and returns the
     * intent that the click started, or null if none.
     */
    private static Intent tap(Activity activity, int listId, int position, int buttonId) {
        Button button = row(activity, listId, position).findViewById(buttonId);
        button.performClick();
        return next(activity);
    }

    @Test
    public void levelTitlesOpenTheirSentences() {
        KSectionsActivity sections = launch(KSectionsActivity.class, intent(KSectionsActivity.class, "SECTION_NAME", "A2")).get();
        ListView list = sections.findViewById(R.id.sections_list);
        // A2 lists two titles. The second, at position 1, opens table A2_07 with an ad number of
        // 1.
        assertEquals(2, list.getAdapter().getCount());
        Intent sentences = tap(sections, R.id.sections_list, 1, R.id.design_section_button);
        assertEquals(LSentencesActivity.class.getName(), sentences.getComponent().getClassName());
        assertEquals("A2_07", sentences.getStringExtra("TABLE_NAME"));
        assertEquals(1, sentences.getIntExtra("Extra Ads Num", -1));
    }

    @Test
    public void grammarRowsOpenNestedSectionsOrSentences() {
        KSectionsTwoActivity grammar = launch(KSectionsTwoActivity.class, intent(KSectionsTwoActivity.class, "SECTION_NAME", "G")).get();
        // In the grammar list, row 0 opens sentences for G_01 with ad number 0, while row 1 opens
        // a nested section list named G_Verbs. Launching that returned intent shows G_02 as its
        // first table.
        Intent sentences = tap(grammar, R.id.sections_two_list, 0, R.id.design_section_button);
        assertEquals(LSentencesActivity.class.getName(), sentences.getComponent().getClassName());
        assertEquals("G_01", sentences.getStringExtra("TABLE_NAME"));
        assertEquals(0, sentences.getIntExtra("Extra Ads Num", -1));
        Intent nested = tap(grammar, R.id.sections_two_list, 1, R.id.design_section_button);
        assertEquals(KSectionsActivity.class.getName(), nested.getComponent().getClassName());
        assertEquals("G_Verbs", nested.getStringExtra("SECTION_NAME"));
        KSectionsActivity verbs = launch(KSectionsActivity.class, nested).get();
        assertEquals("G_02", tap(verbs, R.id.sections_list, 0, R.id.design_section_button).getStringExtra("TABLE_NAME"));
    }

    @Test
    public void sentencesAreSpokenCopiedAndShared() {
        ActivityController<LSentencesActivity> controller = launch(LSentencesActivity.class,
                intent(LSentencesActivity.class, "TABLE_NAME", "A1_01", "Extra Ads Num", 1));
        LSentencesActivity sentences = controller.get();
        // The advice notice appears on the first visit to a sentences screen.
        assertEquals(string(R.string.dialog_text_advice), text(dialog(), R.id.dialog_notice_message));
        View first = row(sentences, R.id.sentences_list, 0);
        assertEquals("Guten Morgen!", ((TextView) first.findViewById(R.id.design_sentences_german)).getText().toString());
        assertEquals("صباح الخير!", ((TextView) first.findViewById(R.id.design_sentences_arab)).getText().toString());
        // A row's own speech button speaks only that row. The screen-wide speech button speaks all
        // three German sentences joined by newlines.
        row(sentences, R.id.sentences_list, 1).findViewById(R.id.design_sentences_speech).performClick();
        assertEquals("Wie geht es dir?", spoken());
        click(sentences, R.string.sentences_speech);
        assertEquals("Guten Morgen!\nWie geht es dir?\nIch heiße Anna.", spoken());
        first.findViewById(R.id.design_sentences_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text starts with the German line, a newline, then the Arabic line; sharing
        // puts the German text first.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Guten Morgen!\nصباح الخير!"));
        first.findViewById(R.id.design_sentences_share).performClick();
        assertTrue(inner(next(sentences)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Guten Morgen!"));
        click(sentences, R.string.settings_sound);
        assertEquals(ESoundSettingsActivity.class.getName(), next(sentences).getComponent().getClassName());
        // Back finishes the screen before speechReleased runs the rest of the lifecycle.
        click(sentences, R.string.base_back);
        assertTrue(sentences.isFinishing());
        speechReleased(controller);
    }

    @Test
    public void adviceShowsOnlyOnTheFirstVisit() {
        launch(LSentencesActivity.class, intent(LSentencesActivity.class, "TABLE_NAME", "A1_01", "Extra Ads Num", 1));
        dialog().dismiss();
        // dialog() returns the latest dialog, which is still the dismissed one. It would be
        // showing if the second table had opened a new advice notice.
        launch(LSentencesActivity.class, intent(LSentencesActivity.class, "TABLE_NAME", "A1_02", "Extra Ads Num", 1));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void storiesListTitlesAndOpenTheStory() {
        MSectionsDoubleActivity stories = launch(MSectionsDoubleActivity.class,
                intent(MSectionsDoubleActivity.class, "SECTION_NAME", "S_Story")).get();
        Button first = row(stories, R.id.sections_double_list, 0).findViewById(R.id.design_section_double_button);
        // Each story button shows the German title, a newline and the Arabic title. The opening
        // intent carries only the Arabic title, which the reading screen uses to load the story.
        assertEquals("Der Fuchs und die Trauben\nالثعلب والعنب", first.getText().toString());
        first.performClick();
        Intent open = next(stories);
        assertEquals("الثعلب والعنب", open.getStringExtra("DOUBLE_EXTRA_TITLE"));
        ActivityController<NReedActivity> controller = launch(NReedActivity.class, open);
        NReedActivity story = controller.get();
        assertEquals("Der Fuchs und die Trauben\nالثعلب والعنب", text(story, R.id.reed_title));
        // The description holds the German text first and ends with the Arabic text. Speech starts
        // with the German text, and copy includes the title.
        assertTrue(text(story, R.id.reed_description).startsWith("Ein hungriger Fuchs"));
        assertTrue(text(story, R.id.reed_description).endsWith("العنب حامض على أي حال."));
        click(story, R.string.main_speech);
        assertTrue(spoken().startsWith("Ein hungriger Fuchs"));
        click(story, R.string.sentences_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Der Fuchs und die Trauben"));
        click(story, R.string.settings_sound);
        assertEquals(ESoundSettingsActivity.class.getName(), next(story).getComponent().getClassName());
        speechReleased(controller);
    }
}
