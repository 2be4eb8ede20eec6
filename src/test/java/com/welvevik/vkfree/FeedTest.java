/*
 * Drives the app's feed, wall, post-page, comment and composer screens under Robolectric against a
 * local VK API server, then checks each change on the screen that made it and again on a freshly
 * opened screen, which proves the server kept it. Before every test an account signs in, and the
 * intent that opens the news feed is kept in main. Helpers lay the window out at a fixed size so
 * list rows exist as child views, find rows by their text, and pick entries in the latest dialog
 * or popup menu. They also hand a composer's result back to the screen that started it. After an
 * action, Host.settle runs before the screen is read so pending requests and UI work can finish.
 */
package com.welvevik.vkfree;

import static com.welvevik.vkfree.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.ui.CommunitiesSelectionActivity;
import com.welvevik.vkfree.ui.NewPostActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.PostDetailsActivity;
import com.welvevik.vkfree.ui.WallPostsActivity;
import com.welvevik.vkfree.ui.view.TimePickerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import api.IntentFactory;
import api.VkSession;
import app.feed.CommentsAdapter;
import vkapi.VkApiServer;

/** The news feed, walls, the post page with its comments and the composer, against the VK API stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Static and run once before any test, so all tests of the class talk to the same started
     * server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    /**
     * The NewsActivity intent launched by sign-in; opening it again after a change gives a newly
     * loaded feed.
     */
    private Intent main;

    /**
     * Host.started picks out the NewsActivity intent that the sign-in screen launched, and the
     * assertion stops the test early if sign-in never reached the feed.
     */
    @Before
    public void signIn() throws Exception {
        main = Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class);
        assertNotNull(main);
    }

    /** What the screen shows once laid out again (a ListView lays out its new rows only then). */
    static String shown(Activity activity) {
        // Lists only create child views for rows during layout, so without this measure and layout
        // pass, rows added since the last pass would be missing from the texts read below.
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs at 1080 by 4000 force that size; the tall height leaves room for many rows
        // to be laid out at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return Host.texts(activity).toString();
    }

    /** The row of a list whose text view of that id shows the given text. */
    private static View rowOf(ViewGroup list, int id, String text) {
        // Only children already laid out are scanned, which is why callers run shown or profile
        // before this.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Rows without a view of that id are skipped; contentEquals compares characters, so
            // styled or spanned text still matches a plain string.
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        // Throwing here turns a missing row into a readable test failure instead of a later null
        // dereference.
        throw new AssertionError("no row " + text);
    }

    /** Picks the action of that label in the list dialog shown last. */
    private static void pick(Activity activity, int label) {
        // The dialog's list uses the app's R.id.list, not android.R.id.list like the screen lists.
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        int position = 0;
        // Items are compared with equals against the label string, so the dialog's adapter items
        // must be those strings; for a label third in the list the loop stops at position 2.
        while (!activity.getString(label).equals(actions.getItemAtPosition(position))) {
            position++;
        }
        // The child index is taken to equal the adapter position, which holds while the dialog
        // list shows its first row at the top.
        actions.performItemClick(actions.getChildAt(position), position, position);
    }

    /** A profile with its wall loaded and laid out; the account's (1) from the drawer's "My profile". */
    private static FragmentActivity profile(int id) throws Exception {
        // Id 1 is the signed-in account, reached through the drawer. Other ids open through
        // IntentFactory, including negative ones, which the tests use for communities such as -1.
        FragmentActivity profile = id == 1 ? Host.ownProfile() : (FragmentActivity) open(IntentFactory.openProfile(id));
        // The wait lets the wall load, and the layout pass that follows gives wall() child rows to
        // search.
        Host.settle(2000);
        shown(profile);
        return profile;
    }

    /** The list of the wall that the screen shows. */
    private static ViewGroup wall(FragmentActivity screen) {
        // The wall lives in the fragment tagged "WallFragment". This also works on the
        // postponed-posts screen, which hosts the same fragment.
        return screen.getSupportFragmentManager().findFragmentByTag("WallFragment").getView().findViewById(android.R.id.list);
    }

    /** The postponed posts, opened from the row that the profile's wall shows for them. */
    private static FragmentActivity postponedPosts(FragmentActivity profile) throws Exception {
        ViewGroup wall = wall(profile);
        for (int i = 0; i < wall.getChildCount(); i++) {
            TextView text = wall.getChildAt(i).findViewById(R.id.text);
            // Matches counts in either form, such as "1 postponed post" or "3 postponed posts",
            // since the number differs between tests.
            if (text != null && text.getText().toString().matches("\\d+ postponed posts?")) {
                wall.getChildAt(i).performClick();
                // The row's click starts WallPostsActivity; Host.started fetches that intent and
                // open launches it.
                return open(Host.started(profile, WallPostsActivity.class));
            }
        }
        throw new AssertionError("no postponed posts row");
    }

    /** Picks an action of the post menu of the wall's row showing that text. */
    private static void onWall(FragmentActivity profile, String text, int action) throws Exception {
        ViewGroup wall = wall(profile);
        // The row's overflow button builds a PopupMenu, and ShadowPopupMenu keeps the latest one
        // for the next lines.
        rowOf(wall, R.id.text, text).findViewById(R.id.more_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the item found by id, the same path a
        // tap on that entry would take.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(action));
        Host.settle(2000);
    }

    /** Writes the text in the composer the screen opened for an edit and sends it; the text it opened with. */
    static String edit(Activity screen, String text) throws Exception {
        // Precondition: the screen has already started NewPostActivity, for example through an
        // edit menu item.
        Intent edit = Host.started(screen, NewPostActivity.class);
        Activity editor = open(edit);
        EditText field = editor.findViewById(R.id.text);
        // Read before overwriting; callers compare this prefilled text with the old post or
        // comment to show the composer opened on the right item.
        String before = field.getText().toString();
        field.setText(text);
        editor.findViewById(R.id.btn_done).performClick();
        Host.settle(2000);
        // Robolectric does not return activity results by itself, so the editor's result intent is
        // handed to the screen here, letting it update its row.
        Shadows.shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        Host.settle(2000);
        return before;
    }

    /** Picks the first reason, spam, in the report dialog shown last. */
    private static void reportAsSpam() throws Exception {
        // Relies on spam being the first reason at index 0.
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        Host.settle(2000);
    }

    @Test
    public void postPageTakesAComment() throws Exception {
        // The post id joins the owner id and the post's number with an underscore, as
        // newPostFromTheFeed builds from "1_" and the returned id.
        Activity post = open(IntentFactory.openPostById("2_4"));
        assertTrue(shown(post).contains("Beautiful view"));
        ((EditText) post.findViewById(R.id.comment_bar).findViewById(R.id.text)).setText("Waiting for the update");
        post.findViewById(R.id.btn_post).performClick();
        Host.settle(2000);
        assertTrue(shown(post).contains("Waiting for the update"));
        // A second page opened by id loads from the server, so the comment must have been stored
        // and not only added locally.
        assertTrue(shown(open(IntentFactory.openPostById("2_4"))).contains("Waiting for the update"));
    }

    @Test
    public void likeOnThePostPage() throws Exception {
        Activity post = open(IntentFactory.openPostById("-1_3"));
        TextView likes = post.findViewById(R.id.likes);
        // The count starts at 2, and one click must raise it to exactly 3, both here and on a
        // reopened page.
        assertEquals("2", likes.getText().toString());
        likes.performClick();
        Host.settle(2000);
        assertEquals("3", likes.getText().toString());
        assertEquals("3", ((TextView) open(IntentFactory.openPostById("-1_3")).findViewById(R.id.likes)).getText().toString());
    }

    @Test
    public void repostToTheWallWithAComment() throws Exception {
        Activity post = open(IntentFactory.openPostById("-1_3"));
        TextView reposts = post.findViewById(R.id.reposts);
        // Host.repostToWall performs the repost with that comment; the counter then reads 1 on
        // this page and after reopening.
        Host.repostToWall(reposts, "Worth reading");
        assertEquals("1", reposts.getText().toString());
        assertEquals("1", ((TextView) open(IntentFactory.openPostById("-1_3")).findViewById(R.id.reposts)).getText().toString());
    }

    @Test
    public void newPostFromTheFeed() throws Exception {
        Activity news = open(main);
        // The button is found by its visible text, "Add".
        Host.find(news.getWindow().getDecorView(), "Add").performClick();
        Intent compose = Host.started(news, NewPostActivity.class);
        Activity editor = open(compose);
        ((EditText) editor.findViewById(R.id.text)).setText("First day at the new job");
        Host.find(editor.getWindow().getDecorView(), "Done").performClick();
        Host.settle(2000);
        // The editor finishing after Done shows the post was sent and accepted.
        assertTrue(editor.isFinishing());
        Intent result = Shadows.shadowOf(editor).getResultIntent();
        Shadows.shadowOf(news).receiveResult(compose, Activity.RESULT_OK, result);
        Host.settle(2000);
        assertTrue(shown(news).contains("First day at the new job"));
        // The result's "id" extra is the new post's number on the account's wall 1. With no extra
        // it falls back to 0, which opens "1_0" and fails the check.
        assertTrue(shown(open(IntentFactory.openPostById("1_" + result.getIntExtra("id", 0)))).contains("First day at the new job"));
        String again = shown(open(main));
        // A reopened feed must hold both the new post and an older one, so the new post was added
        // to the feed, not shown alone.
        assertTrue(again, again.contains("First day at the new job") && again.contains("Android 16 is out"));
    }

    @Test
    public void postponedPostIsPublished() throws Exception {
        Activity postponed = postponedPosts(profile(1));
        assertTrue(shown(postponed).contains("Photos from the trip, coming soon"));
        // On the postponed-posts screen btn1 publishes the post, which must then leave this list
        // and appear on the profile's wall.
        postponed.findViewById(R.id.btn1).performClick();
        Host.settle(2000);
        assertFalse(shown(postponed).contains("Photos from the trip, coming soon"));
        assertTrue(shown(profile(1)).contains("Photos from the trip, coming soon"));
    }

    @Test
    public void hiddenSourceLeavesTheFeed() throws Exception {
        Activity news = open(main);
        // rowOf takes a ViewGroup, so it works on the feed's RecyclerView as well as on ListViews.
        View row = rowOf(news.findViewById(android.R.id.list), R.id.text, "Weekend in the mountains");
        row.findViewById(R.id.more_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.more_hide));
        // A longer wait than elsewhere, giving the hide request and the feed refresh time to
        // finish.
        Host.settle(3000);
        assertFalse(shown(news).contains("Weekend in the mountains"));
        // The hidden-news screen must now list the author whose source was hidden.
        assertTrue(shown(open(IntentFactory.openHiddenNews())).contains("Maria Smirnova"));
    }

    @Test
    public void communityAdminDeletesAComment() throws Exception {
        Activity post = open(IntentFactory.openPostById("-1_3"));
        shown(post);
        // Tapping a comment opens a list dialog of actions. Delete is expected among them because
        // the account runs community -1, which owns this post.
        rowOf(post.findViewById(android.R.id.list), R.id.message, "Finally!").performClick();
        Host.settle(500);
        pick(post, R.string.label_menu_delete);
        Host.settle(2000);
        assertFalse(shown(post).contains("Finally!"));
        assertFalse(shown(open(IntentFactory.openPostById("-1_3"))).contains("Finally!"));
    }

    @Test
    public void postIsEdited() throws Exception {
        Activity post = open(IntentFactory.openPostById("1_1"));
        // Picks Edit from the post page's options menu, which starts the composer that edit() then
        // uses.
        Shadows.shadowOf(post).clickMenuItem(R.id.more_edit);
        assertEquals("Hello from my wall!", edit(post, "Hello from my wall, edited"));
        assertTrue(shown(post).contains("Hello from my wall, edited"));
        assertTrue(shown(open(IntentFactory.openPostById("1_1"))).contains("Hello from my wall, edited"));
        // edited again from the wall, whose row shows the new text at once
        FragmentActivity profile = profile(1);
        // Editing again from a wall row checks that the wall row itself shows the first edit.
        onWall(profile, "Hello from my wall, edited", R.id.more_edit);
        edit(profile, "Hello from my wall, edited twice");
        assertTrue(shown(profile).contains("Hello from my wall, edited twice"));
    }

    @Test
    public void commentIsEdited() throws Exception {
        Activity post = open(IntentFactory.openPostById("2_4"));
        shown(post);
        // The same tap that offers Delete for the admin's community here offers Edit on the
        // account's own comment.
        rowOf(post.findViewById(android.R.id.list), R.id.message, "Beautiful view").performClick();
        Host.settle(500);
        pick(post, R.string.menu_more_edit);
        edit(post, "Beautiful view, and the lake too");
        assertTrue(shown(post).contains("Beautiful view, and the lake too"));
        assertTrue(shown(open(IntentFactory.openPostById("2_4"))).contains("Beautiful view, and the lake too"));
    }

    @Test
    public void profileShowsItsWall() throws Exception {
        FragmentActivity profile = profile(1);
        ViewGroup wall = wall(profile);
        // rowOf throws if the row is absent, so assertNotNull mainly marks the check.
        assertNotNull(rowOf(wall, R.id.text, "Happy birthday, Ivan!"));
        FragmentActivity community = (FragmentActivity) open(IntentFactory.openProfile(-1));
        Host.settle(2000);
        shown(community);
        wall = wall(community);
        assertNotNull(rowOf(wall, R.id.text, "Android 16 is out: what is new for developers"));
    }

    @Test
    public void threadOpensWithAllItsRepliesAndLeadsBackToItsPost() throws Exception {
        Activity post = open(IntentFactory.openPostById("2_4"));
        // At first the page shows the thread's root comment but not the reply under it, and no
        // label containing "more comment"; the upper-case check ignores case.
        assertTrue(shown(post).contains("Lake Baikal"));
        assertFalse(shown(post).contains("I must go there"));
        assertFalse(shown(post).toUpperCase().contains("MORE COMMENT"));
        ListView list = post.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows whose tag is an ExpandHolder are the thread expanders; clicking them starts a
            // PostDetailsActivity for the thread.
            if (list.getChildAt(i).getTag() instanceof CommentsAdapter.ExpandHolder) {
                list.getChildAt(i).performClick();
            }
        }
        Activity thread = open(Host.started(post, PostDetailsActivity.class));
        assertTrue(shown(thread).contains("Beautiful view") && shown(thread).contains("I must go there"));
        // A split into exactly 2 parts means "Lake Baikal" appears once, with text after it. For
        // example "a Lake Baikal b" splits into "a " and " b"; a second occurrence would give 3
        // parts.
        assertEquals(2, shown(thread).split("Lake Baikal").length);
        assertFalse(shown(thread).toUpperCase().contains("MORE COMMENT"));
        // The thread screen shows only comments, not the text of the post they belong to.
        assertFalse(shown(thread).contains("Weekend in the mountains"));
        // View parent post starts another PostDetailsActivity, which must show the post's own text
        // again.
        Shadows.shadowOf(thread).clickMenuItem(R.id.id_view_parent_post);
        assertTrue(shown(open(Host.started(thread, PostDetailsActivity.class))).contains("Weekend in the mountains"));
    }

    @Test
    public void missingPostShowsTheErrorAndAnEmptyCommentIsNotSent() throws Exception {
        Activity missing = open(IntentFactory.openPostById("-1_99"));
        // Opening a missing post starts another activity, and that activity shows the error dialog
        // read below.
        open(Shadows.shadowOf(missing).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("posts -1_99 not found"));

        Activity post = open(IntentFactory.openPostById("2_4"));
        ListView list = post.findViewById(android.R.id.list);
        // Rows counted from the adapter, not the laid-out children, so the count does not depend
        // on layout.
        int rows = list.getAdapter().getCount();
        // Sends with the comment field left empty; the row count must stay the same afterwards.
        post.findViewById(R.id.btn_post).performClick();
        Host.settle(1000);
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void postIsPinnedAndUnpinnedOnTheWall() throws Exception {
        FragmentActivity profile = profile(1);
        // The same pin action toggles: first it pins and the screen shows post_pinned, then on a
        // reopened profile it unpins and shows post_unpinned.
        onWall(profile, "Happy birthday, Ivan!", R.id.more_pin);
        assertTrue(shown(profile).contains(profile.getString(R.string.post_pinned)));
        profile = profile(1);
        onWall(profile, "Happy birthday, Ivan!", R.id.more_pin);
        assertTrue(shown(profile).contains(profile.getString(R.string.post_unpinned)));
    }

    @Test
    public void postIsDeletedFromTheWall() throws Exception {
        FragmentActivity profile = profile(1);
        onWall(profile, "Selling my old bike", R.id.more_delete);
        // Deleting asks for confirmation; dialog_custom_confirm is the confirm button of the app's
        // custom dialogs.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(2000);
        assertFalse(shown(profile).contains("Selling my old bike"));
        assertFalse(shown(profile(1)).contains("Selling my old bike"));
    }

    @Test
    public void postIsReportedFromAWallAndFromItsPage() throws Exception {
        // Reports a post on another user's wall, then the same post from its own page through the
        // options menu.
        FragmentActivity profile = profile(2);
        onWall(profile, "Weekend in the mountains", R.id.more_report);
        reportAsSpam();
        assertEquals(profile.getString(R.string.label_thank_you_report), ShadowToast.getTextOfLatestToast());
        // Cleared so the second assertion reads the toast from the post page and not the one
        // already shown.
        ShadowToast.reset();
        Activity post = open(IntentFactory.openPostById("2_4"));
        Shadows.shadowOf(post).clickMenuItem(R.id.more_report);
        Host.settle(500);
        reportAsSpam();
        assertEquals(post.getString(R.string.label_thank_you_report), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsChoiceNarrowsTheFeed() throws Exception {
        Activity news = open(main);
        assertTrue(shown(news).contains("Android 16 is out"));
        // filterSpinner is private, so it is read by reflection. Position 4 is the filter entry
        // this test treats as the friends choice.
        ReflectionHelpers.<Spinner>getField(news, "filterSpinner").setSelection(4);
        shown(news);
        Host.settle(3000);
        String friends = shown(news);
        assertTrue(friends, friends.contains("Weekend in the mountains") && !friends.contains("Android 16 is out"));
        // A freshly opened feed must still leave out the community post, so the chosen filter
        // outlasts the screen.
        assertFalse(shown(open(main)).contains("Android 16 is out"));
    }

    @Test
    public void postWithAPublishTimeIsPostponedAndDeletedThere() throws Exception {
        Activity news = open(main);
        // The private fab field is read by reflection and clicked to start the composer.
        ReflectionHelpers.<View>getField(news, "fab").performClick();
        Activity editor = open(Host.started(news, NewPostActivity.class));
        ((EditText) editor.findViewById(R.id.text)).setText("See you at the meetup next year");
        editor.findViewById(R.id.btn_timer).performClick();
        Host.settle(500);
        ((TimePickerView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_timer_picker)).setDate(1861920000000L);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(500);
        // The publish timer view only becomes visible once the chosen time has been accepted.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.publish_timer).getVisibility());
        editor.findViewById(R.id.btn_done).performClick();
        Host.settle(2000);
        FragmentActivity profile = profile(1);
        assertFalse(shown(profile).contains("See you at the meetup next year"));
        FragmentActivity postponed = postponedPosts(profile);
        assertTrue(shown(postponed).contains("See you at the meetup next year"));
        // deleted from the postponed posts
        onWall(postponed, "See you at the meetup next year", R.id.more_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(2000);
        assertFalse(shown(postponed).contains("See you at the meetup next year"));
    }

    @Test
    public void repostToACommunityTheUserManages() throws Exception {
        FragmentActivity profile = profile(-2);
        ViewGroup wall = wall(profile);
        // The repost counter opens a popup, and repost_group chooses a community as the target.
        rowOf(wall, R.id.text, "Pancake recipe for Sunday").findViewById(R.id.reposts).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.repost_group));
        Intent pick = Host.started(profile, CommunitiesSelectionActivity.class);
        Activity picker = open(pick);
        rowOf(picker.findViewById(android.R.id.list), R.id.text1, "Android Developers").performClick();
        // The chosen community comes back as an activity result handed over by hand; the repost
        // comment dialog then opens.
        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        Host.settle(500);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Our members cook too");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(2000);
        assertEquals(profile.getString(R.string.label_post_appear_in_group), ShadowToast.getTextOfLatestToast());
        // The repost must appear on community -1's wall with both its comment and the original
        // post's text.
        String club = shown(profile(-1));
        assertTrue(club, club.contains("Our members cook too") && club.contains("Pancake recipe for Sunday"));
    }

    @Test
    public void newPostCarriesItsPlaceAndItsLink() throws Exception {
        // The location permission and a last known GPS fix let the attach-location action find a
        // place without waiting for updates.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(104.25);
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity news = open(main);
        ReflectionHelpers.<View>getField(news, "fab").performClick();
        Activity editor = open(Host.started(news, NewPostActivity.class));
        ((EditText) editor.findViewById(R.id.text)).setText("Evening by the lake");
        Shadows.shadowOf(editor).clickMenuItem(R.id.id_attach_location);
        // a second link takes the place of the first
        for (String link : new String[]{"https://baikal.example.com", "https://olkhon.example.com"}) {
            editor.findViewById(R.id.btn_doc).performClick();
            Host.settle(500);
            ShadowAlertDialog chooser = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // Looking up the index by label keeps the click right whatever order the chooser lists
            // its items in.
            chooser.clickOnItem(Arrays.asList(chooser.getItems()).indexOf(editor.getString(R.string.more_attachments_link)));
            Host.settle(500);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText(link);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        }
        editor.findViewById(R.id.btn_done).performClick();
        Host.settle(2000);
        // The editor's result carries the new post's number on wall 1, as in newPostFromTheFeed.
        String post = shown(open(IntentFactory.openPostById("1_" + Shadows.shadowOf(editor).getResultIntent().getIntExtra("id", 0))));
        // The coordinates set above must show as "51.5 104.25" next to the location label.
        assertTrue(post, post.contains(editor.getString(R.string.label_dialog_location)) && post.contains("51.5 104.25"));
        assertTrue(post, post.contains("https://olkhon.example.com") && !post.contains("https://baikal.example.com"));
    }

    @Test
    public void feedLoadsOlderPostsAtItsEnd() throws Exception {
        // A second account signs in. Its feed is opened once before the posts below exist and
        // again after.
        Intent feed = Host.started(StartTest.signIn("+79990000002", "secret2"), NewsActivity.class);
        // opened once before the feed grows, and again after
        open(feed);
        for (int i = 1; i <= 21; i++) {
            // Creates 21 posts on wall 4 straight through VkSession. %02d pads the counter, giving
            // "Recipe 01" to "Recipe 21".
            VkSession.createWallPost(4, String.format("Recipe %02d", i), new ArrayList<>(), false, 0, 0, false, -1, -1, null);
            Host.settle(100);
        }
        Activity news = open(feed);
        RecyclerView list = news.findViewById(android.R.id.list);
        // Scrolling to the last row loaded so far; the older post is not among the first rows, as
        // the next check confirms.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertFalse(shown(news).contains("Hello from my wall"));
        // The wait lets the feed fetch its next, older page after reaching the end; scrolling to
        // the new end then shows the older post.
        Host.settle(3000);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(shown(news).contains("Hello from my wall"));
    }

    @Test
    public void postLinkIsCopied() throws Exception {
        onWall(profile(1), "Happy birthday, Ivan!", R.id.more_copy_link);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is "wall" then the owner id 1, an underscore and the post number 2.
        assertEquals("wall1_2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
