/*
 * Drives people-related screens under Robolectric: each test signs in, opens a profile, friends,
 * search, black list or likers screen from an IntentFactory intent, clicks inside list rows found
 * by their text, and checks the texts after the server's answers arrive. Searches wait on a
 * debounce, so afterTyping first moves the main looper's clock and then settles. Several tests
 * reopen the same intent to check that a change was kept. Some tests edit stored server records
 * before signing in, to set up birthdays or nameless likers.
 */
package com.welvevik.vkfree;

import static com.welvevik.vkfree.Host.drawerItem;
import static com.welvevik.vkfree.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.welvevik.vkfree.ui.BirthdaysActivity;
import com.welvevik.vkfree.ui.DialogActivity;
import com.welvevik.vkfree.ui.DocumentsActivity;
import com.welvevik.vkfree.ui.ErrorActivity;
import com.welvevik.vkfree.ui.FollowersActivity;
import com.welvevik.vkfree.ui.FriendsActivity;
import com.welvevik.vkfree.ui.LikesUserActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.SelectCityCountryActivity;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import api.IntentFactory;
import app.prefs.GeneralPrefs;
import vkapi.VkApiServer;

/** Profiles, friends, friend requests, people search and the black list, from a signed-in start against the VK API stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class; later calls to start() in tests are used only to
        // reach the stored records.
        VkApiServer.start();
    }

    private static void signIn(String login, String password) throws Exception {
        // Fails at once when sign-in does not end on the news screen.
        assertNotNull(Host.started(StartTest.signIn(login, password), NewsActivity.class));
    }

    /** Lets the typed text's delayed search start, then its answer come. */
    private static void afterTyping() throws Exception {
        // Advancing the main looper's clock by 600 ms fires the search that typing schedules with
        // a delay; settling then waits for its answer.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Host.settle(3000);
    }

    private static String texts(Activity activity) {
        // Joins all shown texts into one string, used both for contains checks and as the
        // assertion message.
        return Host.texts(activity).toString();
    }

    /** The shown text view of that text, under the given view. */
    private static TextView find(View view, String text) {
        // Skips GONE and INVISIBLE views with their whole subtree, so text cached in a hidden page
        // or empty-state view is not matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text, not part of it, and the search is depth first: the first
        // matching child in layout order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with the id in the list row that shows the text (the row itself for View.NO_ID). */
    private static void clickInRow(Activity activity, String text, int id) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + texts(activity), view);
        // && binds tighter than ||, so the climb stops at the nearest ancestor holding the wanted
        // id, or, for View.NO_ID, at the nearest one with a click listener.
        while (id != View.NO_ID && view.findViewById(id) == null || id == View.NO_ID && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        (id == View.NO_ID ? view : view.findViewById(id)).performClick();
    }

    /** Types into the shown text dialog and presses its OK. */
    private static void confirmDialog(FragmentActivity activity, String tag, String text) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.edit)).setText(text);
        // Confirms with the text set in the dialog's edit field; the caller settles afterwards for
        // the request.
        dialog.getDialog().findViewById(R.id.dialog_custom_confirm).performClick();
    }

    @Test
    public void profileLinkOpensTheFollowers() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity profile = open(IntentFactory.openProfile(4));
        // Profile 4 is Olga Ivanova; its followers link leads to a screen that must list Pavel
        // Sokolov.
        assertTrue(texts(profile), texts(profile).contains("Olga Ivanova"));
        profile.findViewById(R.id.profile_link_subscribers).performClick();
        Intent followers = Host.started(profile, FollowersActivity.class);
        assertNotNull(followers);
        assertTrue(texts(open(followers)).contains("Pavel Sokolov"));
    }

    @Test
    public void ownStatusIsEditedAndKept() throws Exception {
        signIn("ivan@example.com", "secret1");
        FragmentActivity profile = Host.ownProfile();
        // Tapping the status opens an edit dialog through a fragment; 100 ms of settling lets it
        // be added before the lookup by tag.
        profile.findViewById(R.id.profile_status).performClick();
        Host.settle(100);
        confirmDialog(profile, "edit_dialog", "On vacation");
        Host.settle(2000);
        assertTrue(texts(profile), texts(profile).contains("On vacation"));
        // A second own profile loads from the server, so the status must have been stored.
        assertTrue(texts(Host.ownProfile()).contains("On vacation"));
    }

    @Test
    public void ownProfileShowsTheAccountAndOpensItsDocuments() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity profile = Host.ownProfile();
        assertTrue(texts(profile), texts(profile).contains("Ivan Petrov") && texts(profile).contains("Writing code"));
        View documents = profile.findViewById(R.id.profile_link_documents);
        // The documents link shows a count of 2 for this account before it is tapped.
        assertEquals("2", ((TextView) documents.findViewById(R.id.profile_link_item_count)).getText().toString());
        documents.performClick();
        assertTrue(texts(open(Host.started(profile, DocumentsActivity.class))).contains("notes.pdf"));
    }

    @Test
    public void acceptedRequestBecomesAFriend() throws Exception {
        signIn("ivan@example.com", "secret1");
        // Start tab 2 with no user is the requests page, where each row has btn1 to accept and
        // btn2 to decline.
        Activity requests = open(IntentFactory.openFriendsStartTab2(null));
        assertTrue(texts(requests), texts(requests).contains("Hi, we met at the conference"));
        clickInRow(requests, "Olga Ivanova", R.id.btn1);
        Host.settle(3000);
        assertFalse(texts(requests), texts(requests).contains("Olga Ivanova"));
        // The accepted user must also appear among user 1's friends, loaded anew.
        assertTrue(texts(open(IntentFactory.openFriends("1"))).contains("Olga Ivanova"));
    }

    @Test
    public void declinedRequestLeavesTheList() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity requests = open(IntentFactory.openFriendsStartTab2(null));
        clickInRow(requests, "Pavel Sokolov", R.id.btn2);
        Host.settle(3000);
        assertFalse(texts(requests), texts(requests).contains("Pavel Sokolov"));
        assertFalse(texts(open(IntentFactory.openFriendsStartTab2(null))).contains("Pavel Sokolov"));
        // A declined request must be gone from the requests page and must not turn into a
        // friendship.
        assertFalse(texts(open(IntentFactory.openFriends("1"))).contains("Pavel Sokolov"));
    }

    @Test
    public void outgoingRequestsHaveTheirPage() throws Exception {
        signIn("+79990000002", "secret2");
        Activity friends = open(IntentFactory.openFriends(null).putExtra("extra.EXTRA_START_TAB", 3));
        assertTrue(texts(friends), texts(friends).contains("Pavel Sokolov"));
        // The page titles carry counts: one outgoing request of this account.
        assertTrue(texts(friends), Host.texts(friends).containsAll(Arrays.asList("Requests", "Outgoing 1")));
    }

    @Test
    public void peopleSearchFindsByName() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity search = open(IntentFactory.openSearch("Sokolov"));
        afterTyping();
        assertTrue(texts(search), texts(search).contains("Pavel Sokolov"));
    }

    @Test
    public void cityPickedForTheSearchNarrowsIt() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity search = open(IntentFactory.openSearch(null));
        search.findViewById(R.id.btn_extended_search).performClick();
        search.findViewById(R.id.spinner_city).performClick();
        // The city field starts a picker screen; its intent is kept so the result can be delivered
        // for it.
        Intent pick = Host.started(search, SelectCityCountryActivity.class);
        assertNotNull(pick);
        Activity picker = open(pick);
        ((EditText) picker.findViewById(R.id.edit_query)).setText("Saint");
        afterTyping();
        clickInRow(picker, "Saint Petersburg", View.NO_ID);
        // Choosing a city finishes the picker with RESULT_OK, which is checked before the result
        // is passed on.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        // Robolectric does not return results between the two screens, so the picker's result is
        // handed to the search by hand before searching again.
        Shadows.shadowOf(search).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        search.findViewById(R.id.btn_extended_search).performClick();
        afterTyping();
        // Prints the results so a failing city filter shows what came back.
        System.out.println("search in Saint Petersburg: " + texts(search));
        assertTrue(texts(search), texts(search).contains("Olga Ivanova"));
        // Alexei Volkov lives elsewhere, so the city must narrow the search and not only add
        // results.
        assertFalse(texts(search), texts(search).contains("Alexei Volkov"));
    }

    @Test
    public void unbannedUserLeavesTheBlackList() throws Exception {
        signIn("+79990000002", "secret2");
        Activity list = open(IntentFactory.openBlackList());
        // In the black list the row's delete button unbans the user; the list is checked as shown
        // and as reloaded.
        clickInRow(list, "Pavel Sokolov", R.id.delete);
        Host.settle(2000);
        assertFalse(texts(list), texts(list).contains("Pavel Sokolov"));
        assertFalse(texts(open(IntentFactory.openBlackList())).contains("Pavel Sokolov"));
    }

    @Test
    public void shownAgainUserLeavesTheHiddenList() throws Exception {
        signIn("+79990000002", "secret2");
        Activity list = open(IntentFactory.openHiddenNews());
        // the hidden users' page, and beside it the hidden communities'
        assertTrue(texts(list), Host.texts(list).containsAll(Arrays.asList("Users 1", "Communities 1")));
        clickInRow(list, "Pavel Sokolov", R.id.delete);
        Host.settle(2000);
        assertFalse(texts(list), texts(list).contains("Pavel Sokolov"));
        // The users' page keeps its title after its last user is removed.
        assertTrue(texts(list), Host.texts(list).contains("Users"));
        assertFalse(texts(open(IntentFactory.openHiddenNews())).contains("Pavel Sokolov"));
    }

    @Test
    public void pickedFriendsStartANewChat() throws Exception {
        signIn("ivan@example.com", "secret1");
        FragmentActivity pick = open(IntentFactory.openCreateChat());
        // Each checkbox is in the friend's row; ticking two friends makes a chat of three with the
        // own account.
        clickInRow(pick, "Maria Smirnova", R.id.checkbox);
        clickInRow(pick, "Alexei Volkov", R.id.checkbox);
        Shadows.shadowOf(pick).clickMenuItem(R.id.id_done);
        Host.settle(100);
        // Done asks for the chat's title in an edit dialog; confirming it starts the chat screen.
        confirmDialog(pick, "edit_dialog", "Weekend trip");
        assertNotNull(Host.started(pick, DialogActivity.class));
    }

    @Test
    public void onlineTabShowsFriendsOnline() throws Exception {
        signIn("ivan@example.com", "secret1");
        // Tab 1 is the online page; Maria Smirnova is offline and must not appear.
        Activity online = open(IntentFactory.openFriends(null).putExtra("extra.EXTRA_START_TAB", 1));
        assertTrue(texts(online), texts(online).contains("Alexei Volkov"));
        assertFalse(texts(online), texts(online).contains("Maria Smirnova"));
    }

    @Test
    public void mutualTabOfAUserShowsTheCommonFriends() throws Exception {
        signIn("ivan@example.com", "secret1");
        // With user "2", start tab 2 is the mutual friends page with that user.
        Activity mutual = open(IntentFactory.openFriendsStartTab2("2"));
        assertTrue(texts(mutual), texts(mutual).contains("Alexei Volkov"));
        assertFalse(texts(mutual), texts(mutual).contains("Olga Ivanova"));
    }

    @Test
    public void ownFriendsShowTheImportantFromTheDatabaseOnTop() throws Exception {
        signIn("ivan@example.com", "secret1");
        // The friends screen is opened twice and only the second screen is checked.
        open(IntentFactory.openFriends(null));
        Activity friends = open(IntentFactory.openFriends(null));
        // after the screen's title and the pages' titles
        assertEquals(Arrays.asList("Alexei Volkov", "Maria Smirnova", "Maria Smirnova", "Alexei Volkov"),
                Host.texts(friends).subList(3, 7));
    }

    @Test
    public void birthdaysShowTheFriendBornToday() throws Exception {
        Calendar today = Calendar.getInstance();
        // Sets user 3's birthday to today as day.month; Calendar.MONTH counts from 0, hence the +1
        // for the month number.
        for (JSONObject user : VkApiServer.start().stored("users")) {
            if (user.getInt("id") == 3) {
                user.put("bdate", today.get(Calendar.DATE) + "." + (today.get(Calendar.MONTH) + 1));
            }
        }
        GeneralPrefs.clearBirthday(); // a fresh start: the count and the flag stay in memory from earlier tests of this JVM
        GeneralPrefs.setFriendsRequested(false);
        signIn("ivan@example.com", "secret1");
        // Opens the friends list first, so the friends with the changed birthday are loaded before
        // the news screen counts birthdays.
        open(IntentFactory.openFriends(null));
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        Host.settle(2000);
        // Exactly one friend is born today, so the drawer's birthdays counter shows "1".
        assertEquals("1", ((TextView) drawerItem(news, R.string.navdrawer_item_birthdays).findViewById(R.id.counter)).getText().toString());
        Host.tapDrawerItem(news, R.string.navdrawer_item_birthdays);
        Activity birthdays = open(Host.started(news, BirthdaysActivity.class));
        assertTrue(texts(birthdays), texts(birthdays).contains("Alexei Volkov"));
        assertFalse(texts(birthdays), texts(birthdays).contains("Maria Smirnova"));
    }

    @Test
    public void postLikersSharersAndFriendsAmongThemHaveTheirPages() throws Exception {
        signIn("+79990000002", "secret2");
        Activity post = open(IntentFactory.openPostById("-1_3"));
        // Reposting first gives the post a sharer to list on the next page.
        Host.repostToWall(post.findViewById(R.id.reposts), "Worth reading");
        post.findViewById(R.id.liked).performClick();
        Activity likers = open(Host.started(post, LikesUserActivity.class));
        // The first page's title carries the number of likes: 2 with this account's like.
        assertTrue(texts(likers), Host.texts(likers).containsAll(Arrays.asList("Liked by 2", "Maria Smirnova", "Alexei Volkov")));
        // the next page, who shared it, is loaded beside it; the friends among those who liked it come with the page after
        ((ViewPager) likers.findViewById(R.id.pager)).setCurrentItem(1);
        Host.settle(2000);
        assertTrue(texts(likers), Host.texts(likers).containsAll(Arrays.asList("Liked by 2", "Shared by 1", "Friends 1")));
    }

    @Test
    public void extendedSearchFromTheDrawerFiltersBySexAndAge() throws Exception {
        signIn("+79990000002", "secret2");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        Host.settle(2000);
        Host.tapDrawerItem(news, R.string.navdrawer_item_extended_search);
        Activity search = open(Host.started(news, FriendsActivity.class));
        ((Spinner) search.findViewById(R.id.spinner_sex)).setSelection(2);
        ((Spinner) search.findViewById(R.id.spinner_age_from)).setSelection(30 - 13);
        search.findViewById(R.id.btn_extended_search).performClick();
        // The extended search goes through the same delayed start as typing, so the same wait is
        // used.
        afterTyping();
        assertTrue(texts(search), texts(search).contains("Ivan Petrov"));
        assertFalse(texts(search), texts(search).contains("Alexei Volkov"));
        assertFalse(texts(search), texts(search).contains("Olga Ivanova"));
    }

    @Test
    public void unknownProfileOpensTheError() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity profile = open(IntentFactory.openProfile(999));
        Intent error = Host.started(profile, ErrorActivity.class);
        assertNotNull(error);
        // An unknown id opens the error screen; the exception's subcode must be 113.
        assertEquals(113, ((ExceptionWithErrorCode) error.getExtras().get("arg.EXTRA_ERROR")).getErrorSubcode());
    }

    @Test
    public void likersWithoutANameAreLeftOut() throws Exception {
        // Every stored photo like is moved to user 5 before sign-in, so the likers list of photo 1
        // has only that user.
        for (JSONObject like : VkApiServer.start().stored("likes")) {
            if (like.getString("type").equals("photo")) {
                like.put("user_id", 5); // the deleted user, who has no last name
            }
        }
        signIn("ivan@example.com", "secret1");
        Activity likers = open(IntentFactory.openLikes("photo", 1, 1));
        assertFalse(texts(likers), texts(likers).contains("DELETED"));
        // With that user left out the list is empty, so the empty-state label shows instead of any
        // name.
        assertTrue(texts(likers), texts(likers).contains(likers.getString(R.string.label_empty_no_likes)));
    }

    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        signIn("ivan@example.com", "secret1");
        Activity search = open(IntentFactory.openSearch("Nobody"));
        afterTyping();
        // A query matching nobody shows the no-results label instead of an empty list.
        assertTrue(texts(search), texts(search).contains(search.getString(R.string.label_no_results)));
    }
}
