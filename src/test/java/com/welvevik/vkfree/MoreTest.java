/*
 * Drives the screens reached from the drawer under Robolectric, against the VkApiServer started
 * once for the class. Each test signs in through StartTest.signIn, opens a screen from an
 * IntentFactory intent or from the intent another screen started, acts on its views, dialogs and
 * menus, then waits with Host.settle for the server's answers. Robolectric records started
 * activities instead of launching them, so tests build the next screen with open(...) from
 * Host.started's intent and hand results back with receiveResult. Most checks reopen the same
 * intent afterwards, so a change must be kept by the server and not only drawn on screen.
 */
package com.welvevik.vkfree;

import static com.welvevik.vkfree.Host.drawerItem;
import static com.welvevik.vkfree.Host.find;
import static com.welvevik.vkfree.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiPoll;
import com.welvevik.vkfree.ui.BaseActivity;
import com.welvevik.vkfree.ui.CommunitiesSelectionActivity;
import com.welvevik.vkfree.ui.EditPollActivity;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.FeedbackActivity;
import com.welvevik.vkfree.ui.MarketDetailsActivity;
import com.welvevik.vkfree.ui.MusicActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.ProfileActivity;
import com.welvevik.vkfree.ui.VotersListActivity;
import com.welvevik.vkfree.ui.WebActivity;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.IntentFactory;
import app.prefs.GeneralPrefs;
import vkapi.VkApiServer;

/** The drawer's other items and the screens they lead to: answers, notes, market, polls, bookmarks, apps, music, help. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Runs once before any test of the class, so every test talks to the same server and sees what
     * earlier tests left in its data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    private static void signIn(String login, String password) throws Exception {
        // The sign-in must end with the news screen started; a null from Host.started fails here,
        // before the test works with a half signed-in app.
        assertNotNull(Host.started(StartTest.signIn(login, password), NewsActivity.class));
    }

    private static NewsActivity news() {
        // setup() runs the whole create, start and resume sequence, so the screen begins loading
        // as soon as it is returned; callers still settle before reading its data.
        return Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
    }

    /** Taps the view showing that text (the row holding it, when the text itself takes no taps). */
    private static void tap(Activity activity, String text) throws Exception {
        // The text is matched on the whole window, so with two views showing the same text the one
        // find returns first is used.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Labels are often plain TextViews that take no clicks, so the walk climbs to the first
        // clickable ancestor, normally the list row. If none is clickable, the climb reaches a
        // parent that is not a View and the test stops with an exception instead of an assertion.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Two seconds of settling lets the tap's request reach the server and its answer be drawn
        // before the caller reads the screen.
        Host.settle(2000);
    }

    /** Long-taps the document with that title and picks the action at that place of its menu. */
    private static void docAction(Activity docs, String title, int action) throws Exception {
        View row = find(docs.getWindow().getDecorView(), title);
        // Like tap, but climbs to the first ancestor that takes long clicks, since only the row
        // opens the actions menu.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // The long click commits the menu's DialogFragment through the main looper; without idling
        // it, the lookup by tag below finds nothing.
        ShadowLooper.idleMainLooper();
        DialogFragment menu = (DialogFragment) ((FragmentActivity) docs).getSupportFragmentManager().findFragmentByTag("TAG_DOC_ACTIONS");
        ListView list = menu.getDialog().findViewById(R.id.list);
        // The menu's list is clicked at position and id both equal to action; callers pass 0
        // (delete from one's own list, add from another owner's list) or 1 (download).
        list.performItemClick(null, action, action);
        Host.settle(3000);
    }

    /** The row of the poll's answer with that text. */
    private static View answer(Activity poll, String text) {
        View view = find(poll.getWindow().getDecorView(), text);
        // An answer row holds btn_vote before the account has voted on it and vote_bar after, so
        // the climb stops at the first ancestor holding either; findViewById also checks the view
        // itself.
        while (view.findViewById(R.id.vote_bar) == null && view.findViewById(R.id.btn_vote) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Intent poll() throws Exception {
        // The poll has two answers: Kotlin with the only vote (rate 100) and Java with none, which
        // the voting tests use to pick an answer the account has or has not voted for.
        VKApiPoll poll = new VKApiPoll().parse(new JSONObject("{id: 1, owner_id: -1, question: 'Kotlin or Java?', votes: 1,"
                + " answers: [{id: 1, text: 'Kotlin', votes: 1, rate: 100}, {id: 2, text: 'Java', votes: 0, rate: 0}]}"));
        return IntentFactory.openPoll(poll, null);
    }

    @Test
    public void answersShowTheNotificationsAndClearTheCounter() throws Exception {
        signIn("ivan@example.com", "secret1");
        NewsActivity news = news();
        Host.settle(3000);
        // The answers item shows a counter of unread notifications; this account starts with 2.
        TextView counter = drawerItem(news, R.string.navdrawer_item_answers).findViewById(R.id.counter);
        assertEquals("2", counter.getText().toString());
        Host.tapDrawerItem(news, R.string.navdrawer_item_answers);
        // Opening the answers screen from the drawer is what marks the notifications as seen.
        List<String> texts = Host.texts(open(Host.started(news, FeedbackActivity.class)));
        assertTrue(texts.toString(), texts.toString().contains("Weekend in the mountains"));

        // A fresh news screen reloads the counter from the server; it is then hidden instead of
        // showing 0, so the test checks isShown.
        news = news();
        Host.settle(3000);
        assertFalse(drawerItem(news, R.string.navdrawer_item_answers).findViewById(R.id.counter).isShown());
    }

    @Test
    public void documentIsDeleted() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity docs = open(IntentFactory.openDocuments(1));
        // Position 0 on one's own document deletes it; the list is read both on the open screen
        // and on a reopened one, so the row must go from the screen and from the server.
        docAction(docs, "old-draft.txt", 0);
        assertFalse(Host.texts(docs).contains("old-draft.txt"));
        assertFalse(Host.texts(open(IntentFactory.openDocuments(1))).contains("old-draft.txt"));
    }

    @Test
    public void documentIsAddedToOnesOwn() throws Exception {
        signIn("+79990000002", "secret2");
        // The second account opens the documents of owner 1; position 0 there adds the document to
        // the account's own list, which is owner 2's list checked next.
        docAction(open(IntentFactory.openDocuments(1)), "notes.pdf", 0);
        assertTrue(Host.texts(open(IntentFactory.openDocuments(2))).contains("notes.pdf"));
    }

    @Test
    public void marketItemTakesAComment() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity markets = open(IntentFactory.openMarkets(-1, 0, "Market"));
        tap(markets, "Android mug");
        // Tapping the item only records the started intent; it is kept so the same details screen
        // can be reopened to see whether the comment was stored.
        Intent details = Host.started(markets, MarketDetailsActivity.class);
        Activity item = open(details);
        assertTrue(Host.texts(item).contains("A mug with a robot"));
        ((EditText) item.findViewById(R.id.text)).setText("Is it dishwasher safe?");
        item.findViewById(R.id.btn_post).performClick();
        Host.settle(3000);
        // A new screen from the same intent loads the comments afresh, so the text must come from
        // the server, not from the field just filled in.
        assertTrue(Host.texts(open(details)).contains("Is it dishwasher safe?"));
    }

    @Test
    public void marketAlbumShowsOnlyItsItems() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity markets = open(IntentFactory.openMarkets(-1, 0, "Market"));
        // The market shows both its albums and its items; "Merch" is an album holding the mug but
        // not the sticker pack.
        assertTrue(Host.texts(markets).containsAll(java.util.Arrays.asList("Merch", "Android mug", "Sticker pack")));
        tap(markets, "Merch");
        List<String> album = Host.texts(open(Host.started(markets, com.welvevik.vkfree.ui.MarketsActivity.class)));
        assertTrue(album.toString(), album.contains("Android mug"));
        // The album's screen must leave out items outside it, so one item of the market stays
        // absent.
        assertFalse(album.toString(), album.contains("Sticker pack"));
    }

    @Test
    public void aCommunityPageOpensItsProducts() throws Exception {
        signIn("ivan@example.com", "secret1");
        BaseActivity group = open(IntentFactory.openProfile(-1));
        // The market entry appears only in the toolbar menu of a community with products; the
        // assertion fails early when it is missing instead of in clickMenuItem.
        assertNotNull(group.getToolbar().getMenu().findItem(R.id.id_markets));
        Shadows.shadowOf(group).clickMenuItem(R.id.id_markets);
        List<String> products = Host.texts(open(Host.started(group, com.welvevik.vkfree.ui.MarketsActivity.class)));
        assertTrue(products.toString(), products.contains("Android mug"));
    }

    /** The market's item "Android mug", opened from the community's market. */
    private static BaseActivity mug() throws Exception {
        // Each call builds a new details screen, so tests that call it twice compare a fresh load
        // with the state left by the first one.
        Activity markets = open(IntentFactory.openMarkets(-1, 0, "Market"));
        tap(markets, "Android mug");
        return open(Host.started(markets, MarketDetailsActivity.class));
    }

    @Test
    public void marketItemIsLiked() throws Exception {
        signIn("ivan@example.com", "secret1");
        mug().findViewById(R.id.likes).performClick();
        Host.settle(3000);
        // The like count is read from a second, freshly loaded screen: one like from this account
        // turns 0 into "1".
        assertEquals("1", ((TextView) mug().findViewById(R.id.likes)).getText().toString());
    }

    @Test
    public void marketItemIsBookmarked() throws Exception {
        signIn("ivan@example.com", "secret1");
        Shadows.shadowOf(mug()).clickMenuItem(R.id.more_bookmark_add);
        Host.settle(3000);
        BaseActivity item = mug();
        // After bookmarking, a new load swaps the toolbar's add entry for the remove entry, shown
        // as visible.
        assertTrue(item.getToolbar().getMenu().findItem(R.id.more_bookmark_remove).isVisible());
    }

    @Test
    public void marketItemIsSharedToTheWall() throws Exception {
        signIn("ivan@example.com", "secret1");
        mug().findViewById(R.id.reposts).performClick();
        // The reposts button opens a PopupMenu; its listener is called directly with the wall
        // entry, as Robolectric draws no popup to tap.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.repost_wall));
        Host.settle(500);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("A gift idea");
        // The repost dialog takes the text and is confirmed; two seconds let the repost reach the
        // server before the account changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(2000);
        // Signing in as the second account and opening its main screen shows whether the repost
        // reached the feed of another user.
        signIn("+79990000002", "secret2");
        Activity wall = open(IntentFactory.openMainScreen());
        View root = wall.getWindow().getDecorView();
        // Giving the window an exact 1080 by 4000 size and laying it out makes the list create
        // rows below the default size, so the repost's text is among the views read next.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        assertTrue(Host.texts(wall).toString(), Host.texts(wall).containsAll(java.util.Arrays.asList("A gift idea", "Android mug")));
    }

    /** Picks the item of the market item's share menu. */
    private static void share(BaseActivity item, int action) throws Exception {
        item.findViewById(R.id.reposts).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the menu entry of that id, as in the wall repost, then
        // gives the chosen action half a second.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(action));
        Host.settle(500);
    }

    @Test
    public void marketItemIsSharedToACommunity() throws Exception {
        signIn("ivan@example.com", "secret1");
        BaseActivity item = mug();
        share(item, R.id.repost_group);
        // The community pick happens on another screen; its intent is kept so the result can be
        // delivered for that very request.
        Intent pick = Host.started(item, CommunitiesSelectionActivity.class);
        Activity communities = open(pick);
        tap(communities, "Android Developers");
        // Robolectric does not pass a result between the two screens by itself, so the picker's
        // result intent is handed to the item screen here.
        Shadows.shadowOf(item).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(communities).getResultIntent());
        Host.settle(500);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("New in our market");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        Host.settle(2000);
        // The community's own page is opened to check that the repost landed on its wall, with the
        // same layout step as the wall test.
        Activity group = open(IntentFactory.openProfile(-1));
        View root = group.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        assertTrue(Host.texts(group).toString(), Host.texts(group).containsAll(java.util.Arrays.asList("New in our market", "Android mug")));
    }

    @Test
    public void marketItemLinkIsCopied() throws Exception {
        signIn("ivan@example.com", "secret1");
        BaseActivity item = mug();
        share(item, R.id.more_copy_link);
        ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is read back from the system clipboard, where the copy action put it, and must
        // match exactly.
        assertEquals("market-1_1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anotherOwnersDocumentIsAddedAndDownloadedFromItsPage() throws Exception {
        signIn("olga@example.com", "secret4");
        // The document belongs to owner 1 while the signed-in account is 4, so the document screen
        // offers the add action.
        VKApiDocument notes = new VKApiDocument().parse(new JSONObject("{id: 1, owner_id: 1, title: 'notes.pdf', ext: 'pdf',"
                + " size: 20480, url: 'https://example.com/d1.pdf', type: 1}"));
        BaseActivity doc = open(IntentFactory.openDocument(notes));
        assertNotNull(doc.getToolbar().getMenu().findItem(R.id.action_add_to_documents));
        Shadows.shadowOf(doc).clickMenuItem(R.id.action_add_to_documents);
        Host.settle(3000);
        // The added copy must appear in account 4's own list, opened anew from the server.
        assertTrue(Host.texts(open(IntentFactory.openDocuments(4))).contains("notes.pdf"));

        Shadows.shadowOf(doc).clickMenuItem(R.id.action_download);
        // The download is queued in the DownloadManager; request 0 is the first one queued in this
        // test's app, and its URI must be the document's url.
        DownloadManager.Request request = Shadows.shadowOf(doc.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals("https://example.com/d1.pdf", Shadows.shadowOf(request).getUri().toString());
    }

    @Test
    public void documentIsDownloaded() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity docs = open(IntentFactory.openDocuments(1));
        // Position 1 of the actions menu downloads; the queued request is checked the same way as
        // on the document screen.
        docAction(docs, "notes.pdf", 1);
        DownloadManager.Request request = Shadows.shadowOf(docs.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals("https://example.com/d1.pdf", Shadows.shadowOf(request).getUri().toString());
    }

    @Test
    public void pollTakesAndCancelsAVote() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity poll = open(poll());
        // Each step looks the row up again, because the vote reloads the poll and the earlier row
        // may no longer be on screen.
        answer(poll, "Java").findViewById(R.id.btn_vote).performClick();
        Host.settle(3000);
        // A vote_bar in the Java row means the vote was taken.
        assertNotNull(answer(poll, "Java").findViewById(R.id.vote_bar));

        answer(poll, "Java").findViewById(R.id.vote_bar).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the bar opens a list dialog; item 1 cancels the vote, after which the row shows
        // btn_vote again.
        Shadows.shadowOf(dialog).clickOnItem(1);
        Host.settle(3000);
        assertNotNull(answer(poll, "Java").findViewById(R.id.btn_vote));
    }

    @Test
    public void pollIsMadeInTheComposerAndPosted() throws Exception {
        signIn("ivan@example.com", "secret1");
        Intent compose = IntentFactory.openNewPost();
        Activity editor = open(compose);
        editor.findViewById(R.id.btn_doc).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser's entry is found by its text, so the test does not depend on the position of
        // "Poll" among the attachment kinds.
        Shadows.shadowOf(chooser).clickOnItem(java.util.Arrays.asList(Shadows.shadowOf(chooser).getItems()).indexOf("Poll"));
        Intent made = Host.started(editor, EditPollActivity.class);
        Activity form = open(made);
        // The anonymous label's parent holds the form's fields; child 0 is the question and child
        // 1 the answers, one per line, giving two answers here.
        ViewGroup fields = (ViewGroup) find(form.getWindow().getDecorView(), form.getString(R.string.label_anonymous)).getParent();
        ((EditText) fields.getChildAt(0)).setText("Tea or coffee?");
        ((EditText) fields.getChildAt(1)).setText("Tea\nCoffee");
        Shadows.shadowOf(form).clickMenuItem(R.id.id_done);
        Host.settle(3000);
        // Done makes the form finish with its result; that result is then delivered to the
        // composer, as Robolectric does not do it.
        assertTrue(form.isFinishing());
        Shadows.shadowOf(editor).receiveResult(made, Activity.RESULT_OK, Shadows.shadowOf(form).getResultIntent());
        Host.settle(1000);
        editor.findViewById(R.id.btn_done).performClick();
        Host.settle(3000);
        // The composer returns the new post's id as the extra "id"; 0 would mean none came back,
        // and the post is looked up as owner 1 with that id.
        int id = Shadows.shadowOf(editor).getResultIntent().getIntExtra("id", 0);
        assertTrue(Host.texts(open(IntentFactory.openPostById("1_" + id))).toString().contains("Tea or coffee?"));
    }

    @Test
    public void pollVotersShowWhoVoted() throws Exception {
        signIn("olga@example.com", "secret4");
        Activity poll = open(poll());
        // Olga votes for Kotlin, the answer that already has a vote, so the voters list should
        // show both the earlier voter and her.
        answer(poll, "Kotlin").findViewById(R.id.btn_vote).performClick();
        Host.settle(3000);
        answer(poll, "Kotlin").findViewById(R.id.vote_bar).performClick();
        ShadowLooper.idleMainLooper();
        // Item 0 of the bar's dialog opens the voters screen, recorded as a started intent.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        List<String> texts = Host.texts(open(Host.started(poll, VotersListActivity.class)));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Smirnova Maria", "Ivanova Olga")));
    }

    @Test
    public void bookmarkedArticleIsRemoved() throws Exception {
        signIn("ivan@example.com", "secret1");
        NewsActivity news = news();
        Host.tapDrawerItem(news, R.string.navdrawer_item_favourites);
        Intent intent = Host.started(news, com.welvevik.vkfree.ui.BookmarksActivity.class);
        Activity bookmarks = open(intent);
        assertTrue(Host.texts(bookmarks).contains("Compose in practice"));
        // Articles carry a delete button in their row; buttonBeside picks the one next to the
        // title.
        Host.buttonBeside(bookmarks.getWindow().getDecorView(), "Compose in practice", R.id.delete).performClick();
        Host.settle(3000);
        assertFalse(Host.texts(bookmarks).contains("Compose in practice"));
        // The saved intent is opened again, so the article must be gone from the server as well as
        // from the shown list.
        assertFalse(Host.texts(open(intent)).contains("Compose in practice"));
    }

    /** The drawer's bookmarks with that kind (its place in the toolbar's list) picked. */
    private static Activity bookmarks(int kind) throws Exception {
        NewsActivity news = news();
        Host.tapDrawerItem(news, R.string.navdrawer_item_favourites);
        BaseActivity bookmarks = open(Host.started(news, com.welvevik.vkfree.ui.BookmarksActivity.class));
        ViewGroup toolbar = bookmarks.getActionBarContainer();
        // The kind picker is a Spinner among the toolbar's children; each Spinner found gets the
        // selection. Tests use 1 for posts, 2 for products and 3 for people.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                ((Spinner) toolbar.getChildAt(i)).setSelection(kind);
            }
        }
        Host.settle(3000);
        // Prints the loaded texts so a failing bookmark test shows what the picked kind listed.
        System.out.println("bookmarks " + kind + ": " + Host.texts(bookmarks));
        return bookmarks;
    }

    @Test
    public void bookmarkedPostIsRemoved() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity bookmarks = bookmarks(1);
        // Bookmarked posts have no delete button; removal goes through the row's more menu, whose
        // popup listener is called directly.
        Host.buttonBeside(bookmarks.getWindow().getDecorView(), "Pancake recipe for Sunday", R.id.more_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.more_bookmark_remove));
        Host.settle(3000);
        assertFalse(Host.texts(bookmarks).contains("Pancake recipe for Sunday"));
        // A second bookmarks screen of kind 1 loads afresh to check the server dropped the post.
        assertFalse(Host.texts(bookmarks(1)).contains("Pancake recipe for Sunday"));
    }

    @Test
    public void bookmarkedUserIsRemoved() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity bookmarks = bookmarks(3);
        Host.buttonBeside(bookmarks.getWindow().getDecorView(), "Maria Smirnova", R.id.delete).performClick();
        Host.settle(3000);
        assertFalse(Host.texts(bookmarks).contains("Maria Smirnova"));
        assertFalse(Host.texts(bookmarks(3)).contains("Maria Smirnova"));
    }

    @Test
    public void bookmarkedProductIsRemovedFromItsPage() throws Exception {
        signIn("+79990000002", "secret2");
        Activity bookmarks = bookmarks(2);
        // The product is removed from its own details page, opened from the bookmarks row, instead
        // of from the list.
        tap(bookmarks, "Android mug");
        BaseActivity item = open(Host.started(bookmarks, MarketDetailsActivity.class));
        Shadows.shadowOf(item).clickMenuItem(R.id.more_bookmark_remove);
        Host.settle(3000);
        assertFalse(Host.texts(bookmarks(2)).contains("Android mug"));
    }

    @Test
    public void appsCatalogListsTheApps() throws Exception {
        signIn("ivan@example.com", "secret1");
        assertTrue(Host.texts(open(IntentFactory.openApps())).contains("Word puzzle"));
    }

    @Test
    public void musicOpensTheRadioAppsPage() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity music = open(new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class));
        music.findViewById(R.id.btn1).performClick();
        Intent store = Shadows.shadowOf(music).getNextStartedActivity();
        // The music screen's button sends to the store page of the radio app, checked by the
        // package named in the intent's data.
        assertTrue(store.getDataString(), store.getDataString().contains("com.allaboutradio.radiorussia"));
    }

    @Test
    public void horoscopeCardShowsOnTheThirdStart() throws Exception {
        signIn("ivan@example.com", "secret1");
        // Resets the card's shown flag and the start counter, so earlier tests' starts do not
        // change on which start the card appears.
        GeneralPrefs.setHoroscopeShowed(false, true);
        GeneralPrefs.setRateCounter(0, true);
        news();
        news();
        NewsActivity news = news();
        // Only the third news screen is expected to hold the card; idling commits its dialog
        // fragment before the lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment card = (DialogFragment) news.getSupportFragmentManager().findFragmentByTag("horoscope_dialog");
        card.getDialog().findViewById(R.id.btn_install).performClick();
        Intent store = Shadows.shadowOf(news).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("info.food.cook"));
    }

    @Test
    public void ratingTheAppOpensItsStorePage() throws Exception {
        signIn("ivan@example.com", "secret1");
        NewsActivity news = news();
        drawerItem(news, R.string.navdrawer_item_rate).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) news.getSupportFragmentManager().findFragmentByTag("rating_dialog");
        // Confirming with no stars picked only shows a toast asking for a rating and starts
        // nothing.
        confirm(dialog);
        assertEquals(news.getString(R.string.label_rating_select), ShadowToast.getTextOfLatestToast());
        ((RatingBar) dialog.getDialog().findViewById(R.id.rating_bar)).setRating(5);
        confirm(dialog);
        assertEquals(news.getString(R.string.label_rating_good), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + news.getPackageName(), Shadows.shadowOf(news).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpOpensTheAppsCommunity() throws Exception {
        signIn("ivan@example.com", "secret1");
        NewsActivity news = news();
        drawerItem(news, R.string.navdrawer_item_help).performClick();
        assertTrue(Host.texts(open(Host.started(news, ProfileActivity.class))).contains("VK Free"));
    }

    @Test
    public void vkLinkOpensTheCommunityInTheApp() throws Exception {
        signIn("ivan@example.com", "secret1");
        // The link resolver screen asks the server which object the short name is; "androiddev"
        // must resolve to the community with id -1, opened in the app.
        Activity resolve = open(IntentFactory.openVkLink(news(), "Android", "https://vk.ru/androiddev", 0));
        Intent profile = Host.started(resolve, ProfileActivity.class);
        assertEquals(-1, profile.getIntExtra("extra.profile_id", 0));
    }

    // rules and error paths

    @Test
    public void votingTwiceShowsTheApiError() throws Exception {
        // The second account's vote on Java is refused by the server, which reports the error
        // through the error screen.
        signIn("+79990000002", "secret2");
        Activity poll = open(poll());
        answer(poll, "Java").findViewById(R.id.btn_vote).performClick();
        // The error screen receives the exception as a serializable extra; its message must name
        // the repeated vote.
        ExceptionWithErrorCode error = (ExceptionWithErrorCode) Host.started(poll, ErrorActivity.class).getSerializableExtra("arg.EXTRA_ERROR");
        assertTrue(error.getErrorMessage(), error.getErrorMessage().contains("already voted"));
    }

    @Test
    public void unknownVkLinkOpensItsPage() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity resolve = open(IntentFactory.openVkLink(news(), "Nobody", "https://vk.ru/no.such.name", 0));
        Intent web = Host.started(resolve, WebActivity.class);
        // A name the server cannot resolve falls back to a web page with the same URL.
        assertEquals("https://vk.ru/no.such.name", web.getStringExtra("arg.EXTRA_URL"));
    }

    @Test
    public void bookmarkGoneMeanwhileShowsTheApiErrorAndStaysListed() throws Exception {
        signIn("olga@example.com", "secret4");
        // People bookmarks of account 4 are loaded before the record is changed, so Pavel
        // Sokolov's row is still on screen.
        Activity bookmarks = bookmarks(3);
        JSONObject bookmark = null;
        // If more than one stored bookmark has user_id 4, the last one found is used; none would
        // leave bookmark null and fail on the put.
        for (JSONObject fave : VkApiServer.start().stored("fave")) {
            if (fave.getInt("user_id") == 4) {
                bookmark = fave;
            }
        }
        bookmark.put("user_id", 99); // no longer Olga's, as if removed on another device
        // The finally block puts user_id back even when an assertion fails, so the change does not
        // outlive this test for later tests of the class.
        try {
            Host.buttonBeside(bookmarks.getWindow().getDecorView(), "Pavel Sokolov", R.id.delete).performClick();
            Host.settle(3000);
            ExceptionWithErrorCode error = (ExceptionWithErrorCode) Host.started(bookmarks, ErrorActivity.class).getSerializableExtra("arg.EXTRA_ERROR");
            assertTrue(error.getErrorMessage(), error.getErrorMessage().contains("bookmark not found"));
            // After the failed removal the row must stay, since the screen drops it only on
            // success.
            assertTrue(Host.texts(bookmarks).contains("Pavel Sokolov"));
        } finally {
            bookmark.put("user_id", 4);
        }
    }

    private static void confirm(DialogFragment dialog) throws Exception {
        View button = dialog.getDialog().findViewById(R.id.dialog_custom_confirm);
        // The dialog shows either side-by-side or stacked buttons; when the side-by-side confirm
        // is not shown, the stacked one is clicked.
        if (!button.isShown()) {
            button = dialog.getDialog().findViewById(R.id.dialog_custom_confirm_stacked);
        }
        button.performClick();
        Host.settle(1000);
    }
}
