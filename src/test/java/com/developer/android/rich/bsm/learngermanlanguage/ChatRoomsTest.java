/*
 * Drives the chat room and training room screens against the emptied database from the base class,
 * with the main looper run by hand so database callbacks arrive before each check. Each test
 * begins as a registered user with names for both rooms and an allowance of 50 messages. What a
 * screen writes is read back from the room path through a one-time listener, so the checks look at
 * stored messages and not only at the screen. The tests cover live messages, replies, copying ids,
 * reports, the word filter, the message allowance and its reward, empty input, the training room's
 * script check, leaving the room and the blocklist.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 15, 16 and 19: the Arabic chat room, the German training room, the blocklist. */
public class ChatRoomsTest extends AppTestBase {
    /**
     * The tests expect a chat screen opened with EXTRA_CHAT_INT 1 to use this path, and a training
     * screen opened with 2 to use the training path below.
     */
    private static final String CHAT_ROOM = "Learn German Language/All Chats/Chat Rooms/Chat Room (1)";
    private static final String TRAINING_ROOM = "Learn German Language/All Chats/Training Rooms/Training Room (1)";

    /**
     * Both names end with a colon, and the sent messages store them in "use" exactly as written
     * here. MessagesCount 50 is the starting allowance: after one send the tests expect 49, after
     * two 48.
     */
    @Before
    public void registeredUser() {
        prefs().edit().putString("German_Username", "Hans:").putString("Arab_Username", "أحمد علي:")
                .putInt("Chat Randoms", 1).putInt("MessagesCount", 50).apply();
    }

    /** The messages stored in a room, by their text. */
    private static List<Map<String, Object>> stored(String room) {
        // The list is filled inside the listener, so it stays empty until idle() runs the main
        // looper; the idle below must come before the return.
        List<Map<String, Object>> messages = new ArrayList<>();
        root().child(room).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Children arrive in key order, so the last entry is the one with the greatest
                // key; last() relies on this to find the newest message.
                for (DataSnapshot message : snapshot.getChildren()) messages.add((Map<String, Object>) message.getValue());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        idle();
        return messages;
    }

    /**
     * Throws IndexOutOfBoundsException when the room is empty, because size() - 1 is then -1.
     */
    private static Map<String, Object> last(String room) {
        List<Map<String, Object>> messages = stored(room);
        return messages.get(messages.size() - 1);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after setup so the room's listener delivers the stored messages and the join message
     * is written before the test looks.
     */
    private HChatActivity chat() {
        HChatActivity chat = launch(HChatActivity.class, intent(HChatActivity.class, "EXTRA_CHAT_INT", 1)).get();
        idle();
        return chat;
    }

    /** Left within the pause after a send: the button comes back on time, and once destroyed the screen hears the room no more. */
    private static void leftAfterSending(ActivityController<? extends Activity> controller, int sendId, int listId, String room) {
        // Moves the clock 2.2 seconds forward, which must be long enough for the send button's
        // pause after a send to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertTrue(controller.get().findViewById(sendId).isEnabled());
        ListView list = controller.get().findViewById(listId);
        // The count is taken before destroy; a message written afterwards must leave it unchanged,
        // which holds only if destroy removed the room listener.
        int shown = list.getAdapter().getCount();
        controller.destroy();
        put(room + "/-9", "ans", " ", "gog", "sara@example.com\nSara", "idd", "other-device", "msg", "Noch da?", "use", "سارة:");
        idle();
        assertEquals(shown, list.getAdapter().getCount());
    }

    private void chatSend(HChatActivity chat, String text) {
        type(chat, R.id.chat_message, text);
        press(chat, R.id.chat_btn_send);
    }

    @Test
    public void chatShowsLiveMessagesSendsRepliesCopiesIdsAndReports() {
        // Seeded before launch, so the list shows two rows: this message, then the join message
        // the screen writes when it opens.
        put(CHAT_ROOM + "/-0", "ans", " ", "gog", "sara@example.com\nSara", "idd", "other-device", "msg", "مرحبا بالجميع", "use", "سارة:");
        put("Applications Links", "Developer Mail", "dev@example.com");
        ActivityController<HChatActivity> controller = launch(HChatActivity.class, intent(HChatActivity.class, "EXTRA_CHAT_INT", 1));
        idle();
        HChatActivity chat = controller.get();
        ListView list = chat.findViewById(R.id.chat_list);
        assertEquals(string(R.string.chat_join_arab), last(CHAT_ROOM).get("msg"));
        assertEquals(2, list.getAdapter().getCount());
        View first = row(chat, R.id.chat_list, 0);
        assertEquals("سارة:", ((TextView) first.findViewById(R.id.design_chat_name)).getText().toString());
        assertEquals("مرحبا بالجميع", ((TextView) first.findViewById(R.id.design_chat_message)).getText().toString());

        // Clicking a row opens the answer panel. The reply stored after it carries an "ans" field
        // made from the row's name and message joined by one space.
        list.performItemClick(first, 0, 0);
        assertTrue(shown(chat, R.id.chat_layout_answer));
        chatSend(chat, "أهلا سارة");
        Map<String, Object> sent = last(CHAT_ROOM);
        assertEquals("أهلا سارة", sent.get("msg"));
        assertEquals("سارة: مرحبا بالجميع", sent.get("ans"));
        assertEquals("أحمد علي:", sent.get("use"));
        assertEquals(DEVICE_ID, sent.get("idd"));
        // Three rows: the seeded message, the join message and the reply. The answer panel closes
        // after sending, and the allowance drops from 50 to 49.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(shown(chat, R.id.chat_layout_answer));
        assertEquals(49, prefs().getInt("MessagesCount", 0));

        // A long press copies the sender's name, device id and a number joined by " = ", then
        // shows a toast.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("سارة: = other-device = 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.chat_code_copy), toast());

        // Report goes through the information menu and a confirm dialog. The mail is addressed to
        // "Developer Mail" under "Applications Links", read from the database; inner() unwraps the
        // chooser.
        menu(chat, R.id.chat_toolbar, R.id.menu_chat_information);
        click(chat, R.string.chat_report_title);
        press(dialog(), R.id.dialog_base_ok);
        Intent mail = inner(next(chat));
        assertArrayEquals(new String[]{"dev@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Pausing and stopping writes the leave message to the room before the leave checks run.
        controller.pause().stop();
        idle();
        assertEquals(string(R.string.chat_left_arab), last(CHAT_ROOM).get("msg"));
        leftAfterSending(controller, R.id.chat_btn_send, R.id.chat_list, CHAT_ROOM);
    }

    @Test
    public void wordFilterClosesTheRoomButPassesLongerWords() {
        HChatActivity chat = chat();
        // The count taken before both sends shows that only the first, where the filtered word
        // sits inside a longer word, was stored. The second, which holds the word alone, shows a
        // toast and closes the screen without storing anything.
        int before = stored(CHAT_ROOM).size();
        chatSend(chat, "الكلبان يلعبان");
        assertEquals("الكلبان يلعبان", last(CHAT_ROOM).get("msg"));
        chatSend(chat, "أنت كلب");
        assertEquals(string(R.string.chat_attention), toast());
        assertTrue(chat.isFinishing());
        assertEquals(before + 1, stored(CHAT_ROOM).size());
    }

    @Test
    public void allowanceShowsThePanelThenEndsWithTheNoticeAndARewardAddsFifty() {
        // With 4 messages left, the information panel stays hidden at first and appears after the
        // first send, showing 3.
        prefs().edit().putInt("MessagesCount", 4).apply();
        HChatActivity chat = chat();
        assertFalse(shown(chat, R.id.chat_linear_information));
        chatSend(chat, "واحد");
        assertTrue(shown(chat, R.id.chat_linear_information));
        assertEquals("3", text(chat, R.id.chat_your_message_count));
        chatSend(chat, "اثنان");
        chatSend(chat, "ثلاثة");
        // The latest dialog is saved here so the check after the fourth send can show that a new
        // notice dialog opened.
        Dialog before = dialog();
        chatSend(chat, "أربعة");
        // The fourth send brings the allowance to 0. The screen then stores the end notice in the
        // room, disables the input field and shows the no-messages text.
        assertEquals(0, prefs().getInt("MessagesCount", -1));
        assertEquals(string(R.string.chat_count_end_arab), last(CHAT_ROOM).get("msg"));
        assertFalse(chat.findViewById(R.id.chat_message).isEnabled());
        assertEquals(string(R.string.chat_no_messages_description), text(chat, R.id.chat_your_messages));
        Dialog notice = dialog();
        assertTrue(notice != before && notice.isShowing());

        // The notice button leads to a reward dialog whose OK sets the allowance to 50 (0 + 50),
        // shows a toast and enables the input field again.
        press(notice, R.id.dialog_notice_button);
        assertEquals(string(R.string.chat_reward_title), text(dialog(), R.id.dialog_base_title));
        press(dialog(), R.id.dialog_base_ok);
        assertEquals(50, prefs().getInt("MessagesCount", -1));
        assertEquals(string(R.string.chat_continue), toast());
        assertTrue(chat.findViewById(R.id.chat_message).isEnabled());
    }

    @Test
    public void emptyMessageIsNotSent() {
        HChatActivity chat = chat();
        int before = stored(CHAT_ROOM).size();
        // Spaces alone count as empty: the screen shows a toast and stores nothing, so the room
        // size stays the same.
        chatSend(chat, "   ");
        assertEquals(string(R.string.chat_write_first), toast());
        assertEquals(before, stored(CHAT_ROOM).size());
    }

    @Test
    public void trainingRoomNoticeGermanMessagesAndArabicLettersAfterAQuestion() {
        // Opening the training room shows an advice notice and writes the German join message;
        // sends use the German name.
        ActivityController<ITrainingActivity> controller = launch(ITrainingActivity.class, intent(ITrainingActivity.class, "EXTRA_CHAT_INT", 2));
        ITrainingActivity training = controller.get();
        idle();
        assertEquals(string(R.string.chat_advice_message), text(dialog(), R.id.dialog_notice_message));
        assertEquals(string(R.string.change_chat_join_german), last(TRAINING_ROOM).get("msg"));
        type(training, R.id.training_message, "Hallo zusammen");
        press(training, R.id.training_btn_send);
        Map<String, Object> sent = last(TRAINING_ROOM);
        assertEquals("Hallo zusammen", sent.get("msg"));
        assertEquals("Hans:", sent.get("use"));
        ListView list = training.findViewById(R.id.training_list);
        // Two rows: the join message and the first send.
        assertEquals(2, list.getAdapter().getCount());

        // A message with Arabic letters is held back: the last stored message is still the
        // previous one. A dialog joins two strings with a newline, and its OK sends the held
        // message anyway.
        type(training, R.id.training_message, "Hallo مرحبا");
        press(training, R.id.training_btn_send);
        assertEquals("Hallo zusammen", last(TRAINING_ROOM).get("msg"));
        assertEquals(string(R.string.chat_no_arab) + "\n" + string(R.string.chat_sent_any_way), text(dialog(), R.id.dialog_base_message));
        press(dialog(), R.id.dialog_base_ok);
        assertEquals("Hallo مرحبا", last(TRAINING_ROOM).get("msg"));
        // Both sends are counted, 50 - 2 = 48. Unlike the chat test there is no idle here after
        // stop; leftAfterSending advances the looper itself.
        assertEquals(48, prefs().getInt("MessagesCount", 0));
        controller.pause().stop();
        leftAfterSending(controller, R.id.training_btn_send, R.id.training_list, TRAINING_ROOM);
    }

    @Test
    public void blockedDeviceIsSentOutOfTheRoom() {
        // The entry's key does not matter, only its "idd". setUpApp sets ANDROID_ID to DEVICE_ID,
        // so this entry matches the device.
        put("Blacklist/0", "idd", DEVICE_ID);
        HChatActivity chat = chat();
        // The expected result of a block: the screen finishes, shows the block layout, stores the
        // flag, replaces the German name with "Unknown User:" and shows a toast.
        assertTrue(chat.isFinishing());
        assertTrue(shown(chat, R.id.chat_layout_block));
        assertTrue(prefs().getBoolean("Chat BLOCKED", false));
        assertEquals("Unknown User:", prefs().getString("German_Username", null));
        assertEquals(string(R.string.chat_blocked), toast());
    }
}
