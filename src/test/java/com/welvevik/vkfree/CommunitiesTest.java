/*
 * Signs in before each test, then moves through screens the way a user would. A screen is opened
 * from an IntentFactory intent, or from the intent a previous screen started, read back with
 * Host.started and opened with open. Each test acts on the screen and checks the texts it shows,
 * usually after reopening the screen so the result comes from the server rather than from the list
 * already on screen. The helpers chain: board() opens the topics of community -1, topic() opens
 * one of its rows, and newTopic() writes a topic from the board menu. rowWith, click and the two
 * find overloads locate views by text or class.
 */
package com.welvevik.vkfree;

import static com.welvevik.vkfree.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vk.sdk.api.model.VKApiCommunityFull;
import com.welvevik.vkfree.ui.CommunitiesActivity;
import com.welvevik.vkfree.ui.EditCommunityActivity;
import com.welvevik.vkfree.ui.EditTopicActivity;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.NewPostActivity;
import com.welvevik.vkfree.ui.LinksActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.PagesActivity;
import com.welvevik.vkfree.ui.ProfileActivity;
import com.welvevik.vkfree.ui.SubscribersActivity;
import com.welvevik.vkfree.ui.TopicDetailsActivity;
import com.welvevik.vkfree.ui.TopicsActivity;
import com.welvevik.vkfree.ui.WebActivity;
import com.welvevik.vkfree.ui.adapter.ListPages;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import api.IntentFactory;
import vkapi.VkApiServer;

/** Communities and their discussion boards, run from the signed-in start against the VK API stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class CommunitiesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Host.started gives the intent the sign-in screen started for NewsActivity; null means
        // sign-in did not reach the feed.
        assertNotNull(Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class));
    }

    @Test
    public void theDrawerListsTheUsersCommunities() throws Exception {
        Activity list = communities();
        // The shown texts are also the assertion message, so a failure prints what was on screen;
        // later tests use the same pattern.
        assertTrue(Host.texts(list).toString(), Host.texts(list).containsAll(java.util.Arrays.asList("Android Developers", "VK Free")));
    }

    @Test
    public void theSelectionListsOnlyTheCommunitiesTheUserManages() throws Exception {
        // The selection screen must not offer Chess Lovers and must return the tapped community's
        // id, 1 for Android Developers, under extra.RESULT_COMMUNITY_ID.
        Activity pick = open(IntentFactory.openCommunitiesSelection());
        assertFalse(Host.texts(pick).contains("Chess Lovers"));
        rowWith(pick, "Android Developers").performClick();
        assertEquals(1, Shadows.shadowOf(pick).getResultIntent().getIntExtra("extra.RESULT_COMMUNITY_ID", 0));
    }

    @Test
    public void theSearchFindsCommunitiesByName() throws Exception {
        Activity search = open(IntentFactory.openSearch("chess"));
        ((Spinner) find(search.getWindow().getDecorView(), Spinner.class)).setSelection(1);
        // Advancing the main looper 600 ms lets delayed search work run; settle then waits for the
        // answer.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Host.settle(3000);
        assertTrue(Host.texts(search).toString(), Host.texts(search).contains("Chess Lovers"));
        assertFalse(Host.texts(search).contains("Cooking Club"));
    }

    @Test
    public void anAdminEditsTheCommunitysPostFromTheFeed() throws Exception {
        Activity news = open(IntentFactory.openMainScreen());
        FeedTest.shown(news);
        Host.buttonBeside(news.getWindow().getDecorView(), "Android 16 is out: what is new for developers", R.id.more_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The edit item is passed straight to the popup's listener instead of being tapped in a
        // shown menu.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.more_edit));
        // FeedTest.edit changes the post's text; the feed must then show the new text.
        FeedTest.edit(news, "Android 16 is out, with notes");
        assertTrue(FeedTest.shown(news), FeedTest.shown(news).contains("Android 16 is out, with notes"));
    }

    @Test
    public void anAdminUnbansAUserFromTheBlacklist() throws Exception {
        // The edit screen gets only a bare community with id and name, built by community().
        Activity edit = open(IntentFactory.openEditCommunity(community(1, "Android Developers")));
        edit.findViewById(R.id.item_black_list).performClick();
        Host.settle(3000);
        rowWith(edit, "Pavel Sokolov").findViewById(R.id.delete).performClick();
        Host.settle(2000);
        assertFalse(Host.texts(edit).contains("Pavel Sokolov"));
        // Going back and opening the blacklist again reloads it, so the empty-list label shows the
        // unban reached the server.
        edit.onBackPressed();
        Host.settle(500);
        edit.findViewById(R.id.item_black_list).performClick();
        Host.settle(3000);
        assertTrue(Host.texts(edit).toString(), Host.texts(edit).contains(edit.getString(R.string.label_empty_no_banned_users)));
    }

    @Test
    public void anAdminDeletesALinkOfTheCommunity() throws Exception {
        ProfileActivity profile = open(IntentFactory.openProfile(-1));
        // The settings are opened by calling the profile's method directly; the
        // EditCommunityActivity it starts is then opened.
        profile.openCommunitySettings();
        Activity edit = open(Host.started(profile, EditCommunityActivity.class));
        edit.findViewById(R.id.item_links).performClick();
        Activity links = open(Host.started(edit, LinksActivity.class));
        Host.buttonBeside(links.getWindow().getDecorView(), "Android docs", R.id.delete).performClick();
        Host.settle(2000);
        assertFalse(Host.texts(links).contains("Android docs"));
        // A freshly opened profile of community -1 must no longer show its Links section.
        assertFalse(Host.texts(open(IntentFactory.openProfile(-1))).contains("Links"));
    }

    @Test
    public void theInformationOpensTheCommunitysEditPage() throws Exception {
        Activity edit = open(IntentFactory.openEditCommunity(community(1, "Android Developers")));
        edit.findViewById(R.id.item_information).performClick();
        Intent web = Host.started(edit, WebActivity.class);
        // The information item opens WebActivity with the community's edit URL, built from id 1,
        // in arg.EXTRA_URL.
        assertEquals("https://vk.ru/club1?act=edit", web.getStringExtra("arg.EXTRA_URL"));
    }

    @Test
    public void theBlacklistOfACommunityOthersManageOpensTheApiError() throws Exception {
        // Community 3 is one the user does not manage. Its blacklist request fails, and
        // ErrorActivity receives the ExceptionWithErrorCode, expected with subcode 15.
        Activity edit = open(IntentFactory.openEditCommunity(community(3, "Chess Lovers")));
        edit.findViewById(R.id.item_black_list).performClick();
        Intent error = Host.started(edit, ErrorActivity.class);
        assertEquals(15, ((ExceptionWithErrorCode) error.getSerializableExtra("arg.EXTRA_ERROR")).getErrorSubcode());
    }

    @Test
    public void aProfileListsThePagesTheUserFollows() throws Exception {
        // The pages link of user 4's profile starts PagesActivity, which must list Cooking Club.
        Activity profile = open(IntentFactory.openProfile(4));
        profile.findViewById(R.id.profile_link_pages).performClick();
        Activity pages = open(Host.started(profile, PagesActivity.class));
        assertTrue(Host.texts(pages).toString(), Host.texts(pages).contains("Cooking Club"));
    }

    @Test
    public void aCommunityShowsItsMembers() throws Exception {
        Activity profile = open(IntentFactory.openProfile(-1));
        profile.findViewById(R.id.profile_link_subscribers).performClick();
        Activity members = open(Host.started(profile, SubscribersActivity.class));
        // all three members, and beside them the page of the two who are the user's friends
        assertTrue(Host.texts(members).toString(), Host.texts(members).containsAll(Arrays.asList("Members 3", "Friends 2")));
        ((ViewPager) members.findViewById(R.id.pager)).setCurrentItem(1);
        Host.settle(2000);
        assertTrue(Host.texts(members).toString(), Host.texts(members).contains("Smirnova Maria"));
    }

    @Test
    public void theCommunitiesScreenHasAPageOfEvents() throws Exception {
        Activity list = communities();
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        Host.settle(2000);
        // Page 1 shows an Events tab with its count of 1 and a Communities tab whose count is only
        // checked to be one digit. Android Meetup must appear exactly once.
        assertTrue(Host.texts(list).toString(), Host.texts(list).contains("Events 1"));
        assertTrue(Host.texts(list).toString(), Host.texts(list).stream().anyMatch(t -> t.matches("Communities \\d")));
        assertEquals(1, Collections.frequency(Host.texts(list), "Android Meetup"));
    }

    @Test
    public void anAcceptedInvitationAddsTheCommunity() throws Exception {
        Activity list = invitations();
        assertEquals(1, Collections.frequency(Host.texts(list), "Cooking Club"));
        // In these tests btn1 of an invitation row accepts and btn2 declines.
        invitation(list, "Cooking Club", R.id.btn1).performClick();
        Host.settle(2000);
        // The accepted invitation leaves the list at once, and a communities screen reopened from
        // the drawer must then show the community.
        assertFalse(Host.texts(list).contains("Cooking Club"));
        assertTrue(Host.texts(communities()).contains("Cooking Club"));
    }

    @Test
    public void aDeclinedInvitationIsGoneAfterAReload() throws Exception {
        Activity list = invitations();
        invitation(list, "Photo Walk", R.id.btn2).performClick();
        Host.settle(2000);
        // invitations() builds the screen anew, so the declined invitation is checked after a
        // reload.
        assertFalse(Host.texts(invitations()).contains("Photo Walk"));
    }

    @Test
    public void leavingACommunityTakesItOffTheList() throws Exception {
        // The screen opened by openAnalyzing(5) lists the user's communities with a delete button
        // per row; deleting one must keep the other and stay gone after reopening.
        Activity list = open(IntentFactory.openAnalyzing(5));
        rowWith(list, "Chess Lovers").findViewById(R.id.delete).performClick();
        Host.settle(2000);
        assertFalse(Host.texts(list).contains("Chess Lovers"));
        assertTrue(Host.texts(list).contains("Android Developers"));
        assertFalse(Host.texts(open(IntentFactory.openAnalyzing(5))).contains("Chess Lovers"));
    }

    @Test
    public void theCommunityLinksToItsBoard() throws Exception {
        Activity topics = board();
        assertTrue(Host.texts(topics).toString(), Host.texts(topics).contains("Introductions"));
    }

    @Test
    public void aTopicOpensWithItsComments() throws Exception {
        Activity topic = topic("Introductions");
        assertTrue(Host.texts(topic).toString(), Host.texts(topic).contains("Hi all, I write Kotlin"));
    }

    @Test
    public void aCommentGoesIntoTheTopic() throws Exception {
        Activity topic = topic("Introductions");
        ((EditText) topic.findViewById(R.id.text)).setText("Hello from the tests");
        topic.findViewById(R.id.btn_post).performClick();
        Host.settle(2000);
        // The topic is reopened from the board, so the comment is checked as the server returns
        // it.
        assertTrue(Host.texts(topic("Introductions")).contains("Hello from the tests"));
    }

    @Test
    public void aCommentIsDeletedFromTheTopic() throws Exception {
        newTopic("Typos", "Frist draft");
        Activity topic = topic("Typos");
        // Tapping a comment row opens a dialog; click() then picks its delete item by the label's
        // text.
        rowWith(topic, "Frist draft").performClick();
        Host.settle(500);
        click(ShadowDialog.getLatestDialog(), topic.getString(R.string.label_menu_delete));
        Host.settle(2000);
        assertFalse(Host.texts(topic).contains("Frist draft"));
        assertFalse(Host.texts(topic("Typos")).contains("Frist draft"));
    }

    @Test
    public void aCommentIsEditedInTheTopic() throws Exception {
        Activity topic = topic("Introductions");
        rowWith(topic, "Introduce yourself here").performClick();
        Host.settle(500);
        click(ShadowDialog.getLatestDialog(), topic.getString(R.string.menu_more_edit));
        // The edit item starts NewPostActivity for the comment; after btn_done the editor is
        // expected to finish.
        Activity editor = open(Host.started(topic, NewPostActivity.class));
        ((EditText) editor.findViewById(R.id.text)).setText("Introduce yourself here, please");
        editor.findViewById(R.id.btn_done).performClick();
        Host.settle(2000);
        assertTrue(editor.isFinishing());
        assertTrue(Host.texts(topic("Introductions")).contains("Introduce yourself here, please"));
    }

    @Test
    public void aNewTopicShowsOnTheBoard() throws Exception {
        assertTrue(newTopic("Release notes", "What is new").isFinishing());
        assertTrue(Host.texts(board()).contains("Release notes"));
    }

    @Test
    public void editingATopicRenamesAndClosesIt() throws Exception {
        newTopic("Meetup", "Who comes?");
        Activity topic = topic("Meetup");
        // clickMenuItem fires the options menu item without opening the menu.
        Shadows.shadowOf(topic).clickMenuItem(R.id.more_edit);
        Activity editor = open(Host.started(topic, EditTopicActivity.class));
        ((EditText) editor.findViewById(R.id.edit_title)).setText("Meetup in May");
        ((CheckBox) editor.findViewById(R.id.checkbox_topic_closed)).setChecked(true);
        Shadows.shadowOf(editor).clickMenuItem(R.id.id_done);
        Host.settle(2000);
        assertTrue(editor.isFinishing());
        // A closed topic hides its comment bar; the renamed topic is reopened from the board to
        // check it.
        assertEquals(View.GONE, topic("Meetup in May").findViewById(R.id.comment_bar).getVisibility());
    }

    @Test
    public void deletingATopicTakesItOffTheBoard() throws Exception {
        newTopic("Short lived", "Soon gone");
        Activity topic = topic("Short lived");
        Shadows.shadowOf(topic).clickMenuItem(R.id.more_delete);
        Host.settle(500);
        // Confirming with the yes button deletes the topic, and the topic screen must finish.
        click(ShadowDialog.getLatestDialog(), topic.getString(R.string.label_yes));
        Host.settle(2000);
        assertTrue(topic.isFinishing());
        assertFalse(Host.texts(board()).contains("Short lived"));
    }

    @Test
    public void aTopicWithoutTitleIsNotSent() throws Exception {
        // With an empty title the composer stays open and nothing reaches the board.
        assertFalse(newTopic("", "No title here").isFinishing());
        assertFalse(Host.texts(board()).toString().contains("No title here"));
    }

    @Test
    public void aTopicDeletedMeanwhileOpensTheApiError() throws Exception {
        newTopic("Stale", "Deleted while listed");
        // The board is opened before the delete, so its list still shows Stale; opening that row
        // must lead to ErrorActivity with subcode 100.
        Activity topics = board();
        Activity topic = topic("Stale");
        Shadows.shadowOf(topic).clickMenuItem(R.id.more_delete);
        Host.settle(500);
        click(ShadowDialog.getLatestDialog(), topic.getString(R.string.label_yes));
        Host.settle(2000);
        rowWith(topics, "Stale").performClick();
        Activity stale = open(Host.started(topics, TopicDetailsActivity.class));
        Intent error = Host.started(stale, ErrorActivity.class);
        assertEquals(100, ((ExceptionWithErrorCode) error.getSerializableExtra("arg.EXTRA_ERROR")).getErrorSubcode());
    }

    /** The communities screen, opened from the drawer of the main screen. */
    private static Activity communities() throws Exception {
        // A new NewsActivity is built and set up on each call; its groups drawer item starts
        // CommunitiesActivity.
        Activity news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        Host.tapDrawerItem(news, R.string.navdrawer_item_groups);
        return open(Host.started(news, CommunitiesActivity.class));
    }

    /** The invitations page of the communities screen. */
    private static Activity invitations() throws Exception {
        Activity list = communities();
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(2);
        Host.settle(2000);
        return list;
    }

    /** The button of the invitation to that community, on the page shown. */
    private static View invitation(Activity list, String name, int button) {
        // The pager's adapter is cast to ListPages to reach the current page's view, so only the
        // visible page is searched for the row and its button.
        return Host.buttonBeside(((ListPages) ((ViewPager) list.findViewById(R.id.pager)).getAdapter()).current().getView(), name, button);
    }

    /** A community as a screen gets it in an intent. */
    private static VKApiCommunityFull community(int id, String name) {
        VKApiCommunityFull community = new VKApiCommunityFull();
        community.id = id;
        community.name = name;
        return community;
    }

    /** Writes a topic on the board of Android Developers through the board's menu; returns the composer. */
    private static Activity newTopic(String title, String message) throws Exception {
        Activity topics = board();
        // id_new_topic starts the composer. Title and text are set, then IME_ACTION_SEND on the
        // text field sends the topic as the keyboard's send key would.
        Shadows.shadowOf(topics).clickMenuItem(R.id.id_new_topic);
        Activity composer = open(Host.started(topics, NewPostActivity.class));
        ((EditText) composer.findViewById(R.id.edit_title)).setText(title);
        EditText text = composer.findViewById(R.id.text);
        text.setText(message);
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Host.settle(2000);
        return composer;
    }

    private static Activity board() throws Exception {
        // The topics link of community -1's profile starts TopicsActivity.
        Activity profile = open(IntentFactory.openProfile(-1));
        profile.findViewById(R.id.profile_link_topics).performClick();
        return open(Host.started(profile, TopicsActivity.class));
    }

    private static Activity topic(String title) throws Exception {
        Activity topics = board();
        // rowWith throws if the title is missing; tapping the row starts TopicDetailsActivity.
        rowWith(topics, title).performClick();
        return open(Host.started(topics, TopicDetailsActivity.class));
    }

    /** The row of the list that shows the text. */
    private static View rowWith(Activity activity, String text) {
        // Only direct children of android.R.id.list are tried, so a row has to be laid out on
        // screen. The text search inside each row goes through all its descendants.
        ViewGroup list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every text on the screen.
        throw new AssertionError(text + " not in " + Host.texts(activity));
    }

    /** Clicks the item of the dialog's list that shows the text, or the button that does. */
    private static void click(Dialog dialog, String text) {
        ListView list = dialog.getWindow().getDecorView().findViewById(R.id.list);
        // A dialog with a list is matched on its adapter items by their string value.
        // performItemClick passes no view and the position as both position and id.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // With no list, or no matching item, the text is looked for anywhere in the dialog, such
        // as on a button.
        View found = find(dialog.getWindow().getDecorView(), text);
        if (found != null) {
            found.performClick();
            return;
        }
        throw new AssertionError(text + " not in the dialog");
    }

    /** The first view of that class. */
    private static View find(View view, Class<?> type) {
        // Same depth-first walk as the class search in BackgroundTest, returning the view untyped.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // The whole text must match, ignoring case, so "Delete" also finds a button shown as
        // "DELETE".
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
