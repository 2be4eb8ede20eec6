/*
 * Drives the messaging screens end to end under Robolectric against the server that VkApiServer
 * starts. Before each test it signs in and binds the long-poll service, so that pushed messages
 * reach chats that are already open. Tests build screens with open, which lets the app's
 * background work finish through settle. They then read what a user would see with Host.texts, row
 * and item. Other accounts' actions are made by posting to the server with send under their
 * tokens. Clicks, long presses and menu picks go through the helpers at the end of the class, and
 * results between activities are handed over by hand with receiveResult.
 */
package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.service.LongPollService;
import com.welvevik.vkfree.ui.ChatMaterialsActivity;
import com.welvevik.vkfree.ui.CreateChatActivity;
import com.welvevik.vkfree.ui.DialogActivity;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.MatPreviewActivity;
import com.welvevik.vkfree.ui.MessagesActivity;
import com.welvevik.vkfree.ui.NewChatActivity;
import com.welvevik.vkfree.ui.NewPostActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.PollActivity;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import api.IntentFactory;
import app.prefs.GeneralPrefs;
import vkapi.VkApiServer;

/** Conversations and chats: the list, a chat's history, sending, and messages arriving through the long poll. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the class; send reaches it by calling start again and reading its
        // baseUrl.
        VkApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Sign-in must end on the news screen; a null here means it did not get there within
        // Host.started's ten seconds.
        assertNotNull(Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class));
        // The service is created here and its binder is registered for LongPollService, so the
        // app's bindService calls receive this instance and its long poll runs during the test.
        LongPollService service = Robolectric.buildService(LongPollService.class).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LongPollService.class), service.onBind(null));
    }

    @Test
    public void conversationsListTheChatsAndOpenOne() throws Exception {
        // A freshly built list must show a group chat's title, that chat's last message and a
        // one-to-one contact's name.
        Activity list = open(new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class));
        String texts = Host.texts(list).toString();
        assertTrue(texts, texts.contains("Weekend plans") && texts.contains("Hiking or the lake?") && texts.contains("Maria Smirnova"));

        // click matches a whole text and clicks the list's direct child holding it, which must
        // start DialogActivity.
        click(list, "Maria Smirnova");
        Intent chat = Host.started(list, DialogActivity.class);
        Activity opened = open(chat);
        assertTrue(Host.texts(opened).contains("Maria Smirnova"));
        // item throws when no row shows the message, so this line is the check that the history
        // loaded.
        item(opened, "Hi! Are you coming on Saturday?");
    }

    @Test
    public void chatSendsText() throws Exception {
        // Peer 2 is the one-to-one chat; its message field is reached through the send button's
        // parent, which holds both.
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        ((TextView) ((View) chat.findViewById(R.id.btn_post).getParent()).findViewById(R.id.text)).setText("See you at ten");
        chat.findViewById(R.id.btn_post).performClick();
        // settle waits for the send to reach the server and the list to be laid out again.
        settle(chat);
        assertTrue(Host.texts(chat).contains("See you at ten"));
        // A reopened chat loads its history from the server, so this checks the message was stored
        // and not only shown.
        assertTrue(Host.texts(open(chatWith(2, "Maria Smirnova"))).contains("See you at ten"));
    }

    @Test
    public void newMessageArrivesWhileTheChatIsOpen() throws Exception {
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        // Lets the long poll connect before the other account sends.
        Host.settle(1000);
        // Sent under another account's token to peer 1; it must appear in the chat already open,
        // which is never reopened.
        send("token-maria", 1, "Are you online?");
        settle(chat);
        assertTrue(Host.texts(chat).toString(), Host.texts(chat).contains("Are you online?"));
    }

    @Test
    public void chatLoadsOlderMessagesOnRequest() throws Exception {
        // Twenty-one messages are sent so that the oldest, Note 1, is not among the rows loaded
        // when the chat opens.
        for (int i = 1; i <= 21; i++) {
            send("token-alexei", 1, "Note " + i);
        }
        Activity chat = open(chatWith(3, "Alexei Volkov"));
        assertFalse(Host.texts(chat).contains("Note 1"));
        RecyclerView list = chat.findViewById(android.R.id.list);
        // Scrolling to the top and clicking the first row's text asks for older messages; after
        // the second settle Note 1 must be loaded.
        list.scrollToPosition(0);
        settle(chat);
        list.getChildAt(0).findViewById(R.id.text).performClick();
        settle(chat);
        assertTrue(Host.texts(chat).toString(), Host.texts(chat).contains("Note 1"));
    }

    @Test
    public void aChatIsMarkedReadOnOpeningOnlyWhenTheSettingAllowsIt() throws Exception {
        // The first argument is the setting under test; with it off, the chat keeps its unread
        // count after being opened.
        GeneralPrefs.setReadMessages(false, true);
        open(chatWith(2000000001, "Weekend plans"));
        // contains on the row's list needs a text exactly equal to 1, so only the unread count
        // matches, not texts that merely include the digit.
        assertTrue(row(open(new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class)), "Weekend plans").contains("1"));

        GeneralPrefs.setReadMessages(true, true);
        open(chatWith(2000000001, "Weekend plans"));
        // With the setting on, opening the chat clears that count.
        assertFalse(row(open(new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class)), "Weekend plans").contains("1"));
    }

    @Test
    public void sendingToAMissingUserShowsTheApiError() throws Exception {
        // Peer 999 is unknown to the server, so sending fails and the app must start
        // ErrorActivity.
        Activity chat = open(chatWith(999, "Nobody"));
        ((TextView) ((View) chat.findViewById(R.id.btn_post).getParent()).findViewById(R.id.text)).setText("Hello?");
        chat.findViewById(R.id.btn_post).performClick();
        Intent error = Host.started(chat, ErrorActivity.class);
        assertNotNull(error);
        // The error travels in the intent as a serializable extra; its subcode must be the
        // server's 113.
        assertEquals(113, ((ExceptionWithErrorCode) error.getSerializableExtra("arg.EXTRA_ERROR")).getErrorSubcode());
    }

    @Test
    public void ownMessageIsEdited() throws Exception {
        // Sent under the signed-in account's token, so the message is the user's own and its menu
        // offers editing.
        send("token-ivan", 2, "Meet at nine");
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        // pick long-presses the row and picks the edit label, which must start NewPostActivity
        // with the message.
        pick(chat, "Meet at nine", R.string.menu_more_edit);
        Intent edit = Host.started(chat, NewPostActivity.class);
        Activity editor = open(edit);
        ((EditText) editor.findViewById(R.id.text)).setText("Meet at half past nine");
        editor.findViewById(R.id.btn_done).performClick();
        // Waits for the edit to reach the server before the editor's result is given back.
        Host.settle(2000);
        // The editor's result intent is handed to the chat by hand, as the system would on
        // returning to it.
        Shadows.shadowOf(chat).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        settle(chat);
        assertTrue(Host.texts(chat).contains("Meet at half past nine"));
        assertTrue(Host.texts(open(chatWith(2, "Maria Smirnova"))).contains("Meet at half past nine"));
    }

    @Test
    public void ownMessageIsDeletedForAll() throws Exception {
        send("token-ivan", 2, "Wrong chat, sorry");
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        // Deleting removes the message for everyone, so a reopened chat must not show it either.
        pick(chat, "Wrong chat, sorry", R.string.label_menu_delete);
        settle(chat);
        assertFalse(Host.texts(chat).contains("Wrong chat, sorry"));
        assertFalse(Host.texts(open(chatWith(2, "Maria Smirnova"))).contains("Wrong chat, sorry"));
    }

    @Test
    public void messageIsPinnedAndUnpinned() throws Exception {
        // Each pick works on a freshly opened chat, so both the pin and the unpin are read back
        // from the server.
        pick(open(chatWith(2000000001, "Weekend plans")), "Hiking or the lake?", R.string.menu_more_pin);
        pick(open(chatWith(2000000001, "Weekend plans")), "Hiking or the lake?", R.string.menu_label_unpin);
        Activity chat = open(chatWith(2000000001, "Weekend plans"));
        // hold leaves the action dialog shown so actions() can read it; after the unpin, pinning
        // must be offered again.
        hold(chat, "Hiking or the lake?");
        assertTrue(actions().contains(chat.getString(R.string.menu_more_pin)));
    }

    @Test
    public void messageIsMarkedImportant() throws Exception {
        send("token-maria", 1, "Remember the tent");
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        // The mark shows as the row's important view, checked in the open chat and again after
        // reopening.
        pick(chat, "Remember the tent", R.string.label_message_important);
        settle(chat);
        assertTrue(item(chat, "Remember the tent").findViewById(R.id.important).getVisibility() == View.VISIBLE);
        assertTrue(item(open(chatWith(2, "Maria Smirnova")), "Remember the tent").findViewById(R.id.important).getVisibility() == View.VISIBLE);
    }

    @Test
    public void messageWithForwardedOnesOpensOnItsOwn() throws Exception {
        // The extra parameter attaches message 5 as forwarded; its author's name must show within
        // the same row.
        send("token-maria", 1, "Look what Alexei wrote", "&forward_messages=5");
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        assertTrue(row(chat, "Look what Alexei wrote").contains("Alexei Volkov"));
        // Clicking the row must open a MessageFragment that shows the forwarded message and not
        // the chat's own history.
        item(chat, "Look what Alexei wrote").performClick();
        settle(chat);
        assertNotNull(((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("MessageFragment"));
        assertTrue(Host.texts(chat).toString(), Host.texts(chat).contains("Hiking or the lake?") && !Host.texts(chat).contains("Hi! Are you coming on Saturday?"));
    }

    @Test
    public void messageIsForwardedToAnotherChat() throws Exception {
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        // Forwarding starts NewChatActivity to pick a recipient, and the pick opens that contact's
        // chat with the forwarded message attached.
        pick(chat, "Great, bring the photos", R.string.label_message_forward);
        Activity friends = open(Host.started(chat, NewChatActivity.class));
        click(friends, "Alexei Volkov");
        Activity to = open(Host.started(friends, DialogActivity.class));
        ((TextView) ((View) to.findViewById(R.id.btn_post).getParent()).findViewById(R.id.text)).setText("From Maria");
        // The send button sends the typed text together with the forwarded message.
        to.findViewById(R.id.btn_post).performClick();
        settle(to);
        // its author is named at once, in the chat and on the message's page
        assertTrue(row(to, "Great, bring the photos").toString(), row(to, "Great, bring the photos").contains("Maria Smirnova"));
        item(to, "From Maria").performClick();
        settle(to);
        // The message's page must name the author and never show the text DELETED.
        assertTrue(Host.texts(to).toString(), Host.texts(to).contains("Maria Smirnova") && !Host.texts(to).contains("DELETED"));
        // Reopening the recipient's chat checks that the text and the forwarded message both
        // reached the server.
        List<String> texts = Host.texts(open(chatWith(3, "Alexei Volkov")));
        assertTrue(texts.toString(), texts.contains("From Maria") && texts.contains("Great, bring the photos"));
    }

    @Test
    public void drawerCountsTheUnreadConversations() throws Exception {
        send("token-alexei", 1, "Are you there?");
        // The counter must be shown here, since a hidden one gives nothing to parse.
        int before = Integer.parseInt(unreadCounter());
        GeneralPrefs.setReadMessages(true, true);
        open(chatWith(3, "Alexei Volkov"));
        String after = unreadCounter();
        // A hidden counter counts as zero, so a drop from one unread conversation to none also
        // passes.
        assertEquals(before - 1, after.isEmpty() ? 0 : Integer.parseInt(after));
    }

    @Test
    public void conversationIsDeleted() throws Exception {
        send("token-alexei", 1, "Delete me later");
        Activity chat = open(chatWith(3, "Alexei Volkov"));
        // clickMenuItem fires the options item; the confirm dialog shows only after the main
        // looper runs.
        Shadows.shadowOf(chat).clickMenuItem(R.id.delete_dialog);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        settle(chat);
        // A confirmed deletion closes the chat and drops the conversation from the list.
        assertTrue(chat.isFinishing());
        assertFalse(Host.texts(open(new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class))).contains("Alexei Volkov"));
    }

    @Test
    public void chatStatisticsFromTheAnalyzer() throws Exception {
        Activity stats = statsOfMaria();
        // The statistics screen must name the picked contact once the pick's result has arrived.
        assertTrue(Host.texts(stats).toString(), Host.texts(stats).contains("Maria"));
        // the year's statistics, picked beside the month's
        stats.findViewById(R.id.btn_year).performClick();
        settle(stats);
        // The period label must read the current year, taken from the calendar when the test runs.
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        assertEquals(year, ((TextView) stats.findViewById(R.id.period_text)).getText().toString());
    }

    @Test
    public void groupChatIsCreatedFromTheFriendsPick() throws Exception {
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        pick(chat, "Great, bring the photos", R.string.label_message_forward);
        Activity friends = open(Host.started(chat, NewChatActivity.class));
        // The list's new-chat entry must start CreateChatActivity.
        click(friends, friends.getString(R.string.label_new_chat));
        FragmentActivity create = (FragmentActivity) open(Host.started(friends, CreateChatActivity.class));
        // Two friends are checked, and done then asks for a title in the dialog fragment tagged
        // edit_dialog.
        item(create, "Maria Smirnova").findViewById(R.id.checkbox).performClick();
        item(create, "Alexei Volkov").findViewById(R.id.checkbox).performClick();
        Shadows.shadowOf(create).clickMenuItem(R.id.id_done);
        // A short run lets that dialog fragment attach before it is looked up.
        Host.settle(100);
        DialogFragment title = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("edit_dialog");
        ((EditText) title.getDialog().findViewById(R.id.edit)).setText("Hiking club");
        title.getDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Intent created = Host.started(create, DialogActivity.class);
        // The new conversation's id must be above 2000000001, the conversation id opened earlier
        // as a multi-member chat, so a new one was made.
        assertTrue(created.getIntExtra("extra.profile_id", 0) > 2000000001);
        assertTrue(Host.texts(open(new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class))).contains("Hiking club"));
    }

    @Test
    public void chatMaterialsListTheSentDocuments() throws Exception {
        // The extra parameter attaches a document; the materials screen must list its file name.
        send("token-ivan", 2, "The notes", "&attachment=doc1_1");
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        Shadows.shadowOf(chat).clickMenuItem(R.id.chat_materials);
        List<String> texts = Host.texts(open(Host.started(chat, ChatMaterialsActivity.class)));
        assertTrue(texts.toString(), texts.contains("notes.pdf"));
    }

    @Test
    public void analysisShowsTheProfanityCard() throws Exception {
        Activity stats = statsOfMaria();
        stats.findViewById(R.id.analyze_button).performClick();
        settle(stats);
        Intent card = Host.started(stats, MatPreviewActivity.class);
        // The card carries the id of the peer analysed, 2.
        assertEquals(2, card.getIntExtra("extra.DIALOG_ID", 0));
        Activity shown = open(card);
        // The card's root view must be shown, with the expected result text.
        assertTrue(shown.findViewById(R.id.root_mat).isShown());
        assertTrue(Host.texts(shown).toString(), Host.texts(shown).contains("Gentleman"));
    }

    @Test
    public void postFromTheFeedIsSentToAChat() throws Exception {
        Activity news = open(IntentFactory.openMainScreen());
        // The post's repost button opens a popup; the send-in-a-message item is invoked through
        // the popup's listener, as a tap on it would.
        item(news, "Weekend in the mountains").findViewById(R.id.reposts).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.repost_message));
        Activity friends = open(Host.started(news, NewChatActivity.class));
        click(friends, "Alexei Volkov");
        Activity to = open(Host.started(friends, DialogActivity.class));
        // Sent with no text typed, the message still carries the post.
        to.findViewById(R.id.btn_post).performClick();
        settle(to);
        List<String> texts = Host.texts(open(chatWith(3, "Alexei Volkov")));
        assertTrue(texts.toString(), texts.contains("Weekend in the mountains"));
    }

    @Test
    public void pollSentInAChatOpensItsPage() throws Exception {
        send("token-maria", 1, "Vote, please", "&attachment=poll-1_1");
        Activity chat = open(chatWith(2, "Maria Smirnova"));
        ((View) Host.find(item(chat, "Vote, please"), "Kotlin or Java?").getParent().getParent()).performClick();
        assertTrue(Host.texts(open(Host.started(chat, PollActivity.class))).contains("Kotlin or Java?"));
    }

    /** the analyzer's statistics of the chat with Maria, picked as a user does */
    private static Activity statsOfMaria() throws Exception {
        // The stats screen starts a friend picker; the picker's result is handed back to the stats
        // screen by hand.
        Activity stats = open(IntentFactory.openAnalyzingStats());
        Intent pick = Host.started(stats, NewChatActivity.class);
        Activity friends = open(pick);
        click(friends, "Maria Smirnova");
        Shadows.shadowOf(stats).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(friends).getResultIntent());
        settle(stats);
        return stats;
    }

    private static String unreadCounter() throws Exception {
        Activity news = open(IntentFactory.openMainScreen());
        // The counter view inside the messages row of the drawer.
        TextView counter = Host.drawerItem(news, R.string.navdrawer_item_messages).findViewById(R.id.counter);
        // A hidden counter is read as an empty string.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    private static Intent chatWith(int peerId, String name) {
        // The fourth argument is true for ids above 2000000000, such as 2000000001, and false for
        // 2 or 999; the remaining arguments stay null.
        return IntentFactory.openDialog(peerId, name, null, peerId > 2000000000, null, null, null, null, null, null);
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        // Prints the screen's texts to the test output, where a failing assertion can be read
        // against them.
        System.out.println(type.getSimpleName() + ": " + Host.texts(activity));
        return activity;
    }

    /** runs the app, then lays the window out again as the next frame on a device would */
    private static void settle(Activity activity) throws Exception {
        Host.settle(3000);
        // The decor view's parent is the window's view root, and 100 ms of main looper time then
        // runs the layout, so rows that arrived during Host.settle are bound before they are read.
        activity.getWindow().getDecorView().getParent().requestLayout();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** the texts of the list row that shows the text */
    private static List<String> row(Activity activity, String text) {
        // Only the list's direct children are checked, each with its whole subtree, and only shown
        // text views count; the first row with an exact match wins, and a missing text fails the
        // test.
        View list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            List<View> views = new ArrayList<>();
            rows(((ViewGroup) list).getChildAt(i), views);
            List<String> texts = new ArrayList<>();
            for (View v : views) {
                if (v instanceof TextView && v.isShown()) {
                    texts.add(((TextView) v).getText().toString());
                }
            }
            if (texts.contains(text)) {
                return texts;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** clicks the list row that shows the text */
    private static void click(Activity activity, String text) {
        List<View> rows = new ArrayList<>();
        rows(activity.findViewById(android.R.id.list), rows);
        for (View row : rows) {
            // The whole text must match; the climb then finds the ancestor that is a direct child
            // of the list and clicks it, since the row carries the click.
            if (row instanceof TextView && text.contentEquals(((TextView) row).getText())) {
                for (View v = row; v != null; v = (View) v.getParent()) {
                    if (v.getParent() == activity.findViewById(android.R.id.list)) {
                        v.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void rows(View view, List<View> out) {
        // Collects the view and then its descendants, depth first.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** long-presses the message, then picks the action of that label */
    private static void pick(Activity activity, String message, int label) throws Exception {
        hold(activity, message);
        // The label's index in the dialog's items serves as the child to click, its position and
        // its id.
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        int position = actions().indexOf(activity.getString(label));
        actions.performItemClick(actions.getChildAt(position), position, position);
        settle(activity);
    }

    private static void hold(Activity activity, String message) {
        item(activity, message).performLongClick();
        // Runs the main looper so the long-press dialog is shown before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** the labels of the list dialog shown last */
    private static List<String> actions() {
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < actions.getCount(); i++) {
            // An item's string form is its label, so it compares with getString of the label
            // resource.
            labels.add(String.valueOf(actions.getItemAtPosition(i)));
        }
        return labels;
    }

    /** the list row that shows the text, the list scrolled to it as a user would where it is not on the screen */
    private static View item(Activity activity, String text) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Position -1 checks the rows on screen without scrolling; each later position scrolls
        // there and measures and lays the list out by hand at its current size, so that position's
        // row is bound at once without waiting for a frame. For example, a message at position 30
        // of a list showing ten rows is found once the scroll reaches it.
        for (int position = -1; position < list.getAdapter().getItemCount(); position++) {
            if (position >= 0) {
                list.scrollToPosition(position);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                List<View> views = new ArrayList<>();
                rows(list.getChildAt(i), views);
                for (View v : views) {
                    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                        // Returns the list's direct child, the whole row, and not the text view.
                        return list.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void send(String token, int peerId, String text) throws Exception {
        send(token, peerId, text, "");
    }

    /** another user's message, sent through the stand-in as that user's app would */
    private static void send(String token, int peerId, String text, String more) throws Exception {
        // Posts a form to the server's execute.sendMessageNewSticker under the given token; the
        // text is URL-encoded but more is appended raw, so it must begin with & and be encoded
        // already.
        HttpsURLConnection c = (HttpsURLConnection) new URL(VkApiServer.start().baseUrl() + "execute.sendMessageNewSticker").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("access_token=" + token + "&v=5.131&peer_id=" + peerId + "&message=" + URLEncoder.encode(text, "UTF-8") + more)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the whole response makes the test wait until the server has handled the message;
        // an error status throws here.
        c.getInputStream().readAllBytes();
    }
}
