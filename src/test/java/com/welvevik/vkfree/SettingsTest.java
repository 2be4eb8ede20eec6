/*
 * Robolectric tests that drive the drawer, settings, analyzer and clean-up screens, then check
 * GeneralPrefs, VkSession, the server's stored data, toasts and started intents. Each test starts
 * signed in, with the noted restart cleared and a test WorkManager in place. Helpers build on one
 * another: one opens a screen from the drawer, another opens a settings section on that screen,
 * and a third confirms a dialog by its tag; account, clean-up and list-dialog helpers reuse them.
 * Tests that change a preference set it back themselves, so later tests see the usual values.
 */
package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welvevik.vkfree.ui.BlackListActivity;
import com.welvevik.vkfree.ui.ClearDataActivity;
import com.welvevik.vkfree.ui.EditPrivacyActivity;
import com.welvevik.vkfree.ui.FriendsActivity;
import com.welvevik.vkfree.ui.HiddenNewsActivity;
import com.welvevik.vkfree.ui.LoginDirectActivity;
import com.welvevik.vkfree.ui.MessagesActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.SettingsActivity;
import com.welvevik.vkfree.ui.StartActivity;
import com.welvevik.vkfree.ui.StartupActivity;
import com.welvevik.vkfree.ui.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import api.IntentFactory;
import api.VkSession;
import app.prefs.GeneralPrefs;
import vkapi.VkApiServer;

/** Settings from the drawer: the PIN lock at start, the accounts (add, switch, log out), the account's own settings. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.Restart.class, instrumentedPackages = "com.welvevik.vkfree.TheApp")
public class SettingsTest {

    /** TheApp.restartApp ends the process (System.exit), which would end the test JVM: this notes the call instead. */
    @Implements(TheApp.class)
    public static class Restart extends ShadowApplication {
        /**
         * Holds the context of the latest restartApp call; tests compare it with the activity that
         * should have asked for a restart, or poll it until it is non-null.
         */
        static Context from;

        @Implementation
        protected static void restartApp(Context context) {
            from = context;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Cleared first so that a restart noted by an earlier test cannot satisfy this test's
        // checks.
        Restart.from = null;
        // Set up before sign-in so that any app code reaching for WorkManager finds a test
        // instance already initialized.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        assertNotNull(Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class));
    }

    /** Opens the main screen, taps the drawer's item with that title and builds the activity it starts. */
    private static <T extends Activity> T fromDrawer(int title, Class<T> type) throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        Host.tapDrawerItem(news, title);
        // Host.started yields the intent the main screen launched for that class; a null means the
        // tap opened something else, and the assertion reports it.
        Intent intent = Host.started(news, type);
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the same SettingsActivity after the click: the tests find the section's views in it,
     * so the section is shown inside that activity. The label check makes sure the item exists and
     * shows text before it is tapped.
     */
    private static SettingsActivity openSection(int item) throws Exception {
        SettingsActivity settings = fromDrawer(R.string.navdrawer_item_settings, SettingsActivity.class);
        assertNotEquals("", ((TextView) settings.findViewById(item)).getText().toString());
        settings.findViewById(item).performClick();
        Host.settle(1500);
        return settings;
    }

    /** Taps the confirming button of the dialog shown with that tag. */
    private static void confirm(FragmentActivity activity, String tag) throws Exception {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        View button = dialog.getDialog().findViewById(R.id.dialog_custom_confirm);
        // When the horizontal confirm button is not shown, the dialog is using its stacked layout,
        // so the stacked button is taken instead.
        if (!button.isShown()) {
            button = dialog.getDialog().findViewById(R.id.dialog_custom_confirm_stacked);
        }
        button.performClick();
        Host.settle(2000);
    }

    /** Types a PIN into the lock screen the activity started and returns the lock. */
    private static StartActivity enterPin(Activity from, String pin) throws Exception {
        // The lock screen is built from the intent the given activity started, so that activity
        // must have launched StartActivity or the build gets a null intent.
        StartActivity lock = Robolectric.buildActivity(StartActivity.class, Host.started(from, StartActivity.class)).setup().get();
        return enterPin(lock, pin);
    }

    /**
     * This overload reuses an already open lock, so a second PIN can be typed after a wrong one.
     */
    private static StartActivity enterPin(StartActivity lock, String pin) {
        // The PIN field is taken as the first child of the content view, so the lock's layout must
        // keep its EditText there. The done action then submits the PIN the way the keyboard's
        // done key would.
        EditText field = (EditText) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        field.setText(pin);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return lock;
    }

    /** Adds alexei's account from the accounts section; returns the section after the login screen closes. */
    private static SettingsActivity addAlexei() throws Exception {
        SettingsActivity settings = openSection(R.id.item_accounts);
        ViewGroup list = settings.findViewById(R.id.list_accounts);
        // The last row of the accounts list is the add-account entry; tapping it starts the login
        // screen for a result.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent login = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        LoginDirectActivity direct = Robolectric.buildActivity(LoginDirectActivity.class, login).setup().get();
        ((EditText) direct.findViewById(R.id.edit_username)).setText("alexei@example.com");
        ((EditText) direct.findViewById(R.id.edit_password)).setText("secret3");
        direct.findViewById(R.id.sign_in_button).performClick();
        // Polls in steps of 100 until the login screen finishes or the summed waits reach 10000,
        // so a slow sign-in is waited for rather than raced.
        for (int waited = 0; !direct.isFinishing() && waited < 10000; waited += 100) {
            Host.settle(100);
        }
        // The login result is handed back to the settings screen by hand, as RESULT_OK for the
        // same intent, so that the section reloads its accounts.
        Shadows.shadowOf(settings).receiveResult(login, Activity.RESULT_OK, null);
        Host.settle(1000);
        return settings;
    }

    /** Taps the account row with that name (or its delete button) and confirms the dialog. */
    private static void tapAccount(SettingsActivity settings, String name, boolean delete, String dialog) throws Exception {
        ViewGroup list = settings.findViewById(R.id.list_accounts);
        // Every row whose name matches is clicked. With no match nothing is clicked, no dialog
        // appears, and confirm throws when it cannot find the tagged fragment.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                (delete ? row.findViewById(R.id.delete) : row).performClick();
            }
        }
        // Idling the main looper lets the dialog fragment commit, so confirm can find it by its
        // tag.
        ShadowLooper.idleMainLooper();
        confirm(settings, dialog);
    }

    /** Opens the analyzer's clean-up behind that item, from the drawer, and returns it once it shows the counts. */
    private static ClearDataActivity cleanUp(int item) throws Exception {
        SettingsActivity analyzer = fromDrawer(R.string.navdrawer_item_analyzer, SettingsActivity.class);
        analyzer.findViewById(item).performClick();
        Intent intent = Host.started(analyzer, ClearDataActivity.class);
        ClearDataActivity clear = Robolectric.buildActivity(ClearDataActivity.class, intent).setup().get();
        // Waits after the build so the screen has loaded its counts before the callers read them.
        Host.settle(2000);
        return clear;
    }

    /** The clean-up's row with that label. */
    private static View row(ClearDataActivity clear, int label) {
        ViewGroup rows = clear.findViewById(R.id.linear_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (clear.getString(label).equals(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // No row carries that label, so count and remove will throw on the null.
        return null;
    }

    private static String count(ClearDataActivity clear, int label) {
        // Returns the count exactly as displayed, so callers compare strings such as "0" and "1"
        // rather than numbers.
        return ((TextView) row(clear, label).findViewById(R.id.count)).getText().toString();
    }

    /** Taps the row's remove button and confirms. */
    private static void remove(ClearDataActivity clear, int label) throws Exception {
        row(clear, label).findViewById(R.id.btn_remove).performClick();
        // Lets the confirmation dialog attach before it is looked up; the extra wait after
        // confirming gives the removal time to update the counts.
        ShadowLooper.idleMainLooper();
        confirm(clear, "TAG_CONFIRMATION_DIALOG");
        Host.settle(2000);
    }

    /** In the general settings, opens the list dialog of that row, picks the item and saves. */
    private static void pickInGeneral(int row, String tag, int item) throws Exception {
        SettingsActivity settings = openSection(R.id.item_general);
        settings.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag);
        ((ListView) dialog.getDialog().findViewById(R.id.list)).getChildAt(item).performClick();
        confirm(settings, tag);
    }

    @Test
    public void pinLocksTheStart() throws Exception {
        SettingsActivity settings = openSection(R.id.item_pin);
        assertTrue(Host.texts(settings).contains(settings.getString(R.string.label_pin_code)));
        settings.findViewById(R.id.checkbox_pincode).performClick();
        // Checking the box asks for a new PIN on a lock screen; the lock finishing after 1234
        // shows the PIN was accepted.
        assertTrue(enterPin(settings, "1234").isFinishing());

        // A fresh start with a PIN set leads to the lock. A wrong PIN shows the error toast and
        // keeps the lock open, and the right one then goes on to the news screen.
        StartActivity lock = enterPin(Robolectric.buildActivity(StartupActivity.class).setup().get(), "0000");
        assertEquals(lock.getString(R.string.label_notification_title_error), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        enterPin(lock, "1234");
        assertNotNull(Host.started(lock, NewsActivity.class));

        // Unchecking asks for the current PIN again. Once it is given, the stored PIN is cleared
        // and a fresh start goes straight to the news screen.
        settings = openSection(R.id.item_pin);
        settings.findViewById(R.id.checkbox_pincode).performClick();
        enterPin(settings, "1234");
        assertNull(GeneralPrefs.getPin());
        assertNotNull(Host.started(Robolectric.buildActivity(StartupActivity.class).setup().get(), NewsActivity.class));
    }

    @Test
    public void addingAnAccountListsBoth() throws Exception {
        SettingsActivity settings = addAlexei();
        System.out.println("accounts: " + Host.texts(settings));
        assertTrue(Host.texts(settings).containsAll(Arrays.asList("Ivan Petrov", "Alexei Volkov")));
        // After the add, VkSession's getFriends is expected to hold two entries, one per signed-in
        // account; the logout test expects it to drop back to one.
        assertEquals(2, VkSession.getInstance().getFriends().size());
    }

    @Test
    public void switchingAccountsShowsTheOthersData() throws Exception {
        // Switches from the newly added account back to the first one, whose user id is "1". A
        // main screen built afterwards must show that account's name in its drawer header.
        tapAccount(addAlexei(), "Ivan Petrov", false, "switch_dialog");
        assertEquals("1", GeneralPrefs.getActiveUserId());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        TextView header = news.findViewById(R.id.chosen_account_view).findViewById(R.id.profile_email_text);
        assertEquals("Ivan Petrov", header.getText().toString());
    }

    @Test
    public void loggingOutLeavesTheOtherAccount() throws Exception {
        SettingsActivity settings = addAlexei();
        // Uses the delete button on the added account's row, which asks through logout_dialog; the
        // first account must stay active and stay listed.
        tapAccount(settings, "Alexei Volkov", true, "logout_dialog");
        assertEquals("1", GeneralPrefs.getActiveUserId());
        assertEquals(1, VkSession.getInstance().getFriends().size());
        assertTrue(Host.texts(settings).toString(), Host.texts(settings).contains("Ivan Petrov"));
        assertTrue(!Host.texts(settings).contains("Alexei Volkov"));
    }

    @Test
    public void drawerInvisibleSwitchStaysOn() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        news.findViewById(R.id.checkbox_invisible).performClick();
        Host.settle(2000);
        assertNotNull(news.getSupportFragmentManager().findFragmentByTag("invisible_dialog"));
        // A newly built main screen reads the switch state again, so a checked switch shows the
        // value was stored, not only toggled in the old view.
        news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        assertTrue(((CompoundButton) news.findViewById(R.id.checkbox_invisible)).isChecked());
    }

    @Test
    public void drawerForeverOnlineSwitchTurnsInvisibleOff() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        news.findViewById(R.id.checkbox_forever_online).performClick();
        Host.settle(2000);
        assertNotNull(news.getSupportFragmentManager().findFragmentByTag("tag_dialog_forever_online"));
        news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        assertTrue(((CompoundButton) news.findViewById(R.id.checkbox_forever_online)).isChecked());
        // Both switches are read from a rebuilt screen, so this checks the stored state: turning
        // forever-online on leaves invisible off.
        assertFalse(((CompoundButton) news.findViewById(R.id.checkbox_invisible)).isChecked());
    }

    @Test
    public void drawerReadSwitchStaysAsSet() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        // The test starts from whatever value is stored, so it works in either state; it then
        // expects the opposite in both the rebuilt switch and GeneralPrefs.
        boolean read = ((CompoundButton) news.findViewById(R.id.checkbox_read)).isChecked();
        news.findViewById(R.id.checkbox_read).performClick();
        news = Robolectric.buildActivity(NewsActivity.class, IntentFactory.openMainScreen()).setup().get();
        assertEquals(!read, ((CompoundButton) news.findViewById(R.id.checkbox_read)).isChecked());
        assertEquals(!read, GeneralPrefs.isReadMessages());
    }

    @Test
    public void analyzerOpensTheCleanUp() throws Exception {
        SettingsActivity analyzer = fromDrawer(R.string.navdrawer_item_analyzer, SettingsActivity.class);
        assertTrue(Host.texts(analyzer).contains(analyzer.getString(R.string.label_analyzer_clear_wall)));
        analyzer.findViewById(R.id.item_analyzer_clear_wall).performClick();
        assertNotNull(Host.started(analyzer, ClearDataActivity.class));
    }

    @Test
    public void timeSyncReportsDone() throws Exception {
        SettingsActivity settings = openSection(R.id.item_general);
        assertTrue(Host.texts(settings).contains(settings.getString(R.string.label_settings_sync_time)));
        settings.findViewById(R.id.sync_time).performClick();
        Host.settle(3000);
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.label_sync_time_complete)));
    }

    @Test
    public void avatarUploadBecomesTheProfilePhoto() throws Exception {
        SettingsActivity settings = openSection(R.id.item_account_settings);
        String before = VkSession.getInstance().getCurrentUser().photo_100;
        settings.findViewById(R.id.btn_change_avatar).performClick();
        // The avatar button starts a picker for a result. A 40 by 30 JPEG written to a temp file
        // is returned as the picked Uri, and after the upload the current user's photo_100 must
        // differ from the value read before.
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.settle(5000);
        String after = VkSession.getInstance().getCurrentUser().photo_100;
        System.out.println("avatar: " + before + " -> " + after);
        assertFalse(before.equals(after));
    }

    @Test
    public void privacyListsTheSettings() throws Exception {
        SettingsActivity settings = openSection(R.id.item_account_settings);
        settings.findViewById(R.id.privacy).performClick();
        // ScreensTest.open builds the privacy screen that was started and returns its texts; these
        // must include two settings, each with its current value.
        List<String> texts = ScreensTest.open(Host.started(settings, EditPrivacyActivity.class));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Who can see my profile", "All users",
                "Who can write me messages", "Friends only")));
    }

    @Test
    public void aboutShowsTheVersionAndThePrivacyPolicy() throws Exception {
        SettingsActivity about = openSection(R.id.item_about);
        assertTrue(Host.texts(about).contains(about.getString(R.string.settings_label_privacy)));
        about.findViewById(R.id.version_info).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("tag_dialog_info"));
        about.findViewById(R.id.legal_privacy).performClick();
        Intent web = Host.started(about, WebActivity.class);
        // Only the end of the URL is checked, so the test holds whatever host the page is served
        // from.
        assertTrue(web.getStringExtra("arg.EXTRA_URL").endsWith("/privacy/index.html"));
    }

    @Test
    public void themeIsSavedAndTheAppRestarts() throws Exception {
        SettingsActivity settings = openSection(R.id.item_themes);
        settings.findViewById(R.id.themes_selector).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("tag_dialog_themes");
        int theme = GeneralPrefs.getTheme();
        picker.getDialog().findViewById(R.id.theme_dark1_selector).performClick();
        // Tapping the dark option saves theme value 16 and at once asks for a restart from the
        // settings activity, with no confirm dialog in between.
        assertEquals(16, GeneralPrefs.getTheme());
        assertEquals(settings, Restart.from);
        // Puts back the theme that was read before the pick.
        GeneralPrefs.setTheme(theme, true);
    }

    @Test
    public void languageIsSavedAndTheAppRestarts() throws Exception {
        SettingsActivity settings = openSection(R.id.item_language);
        // The language section shows its dialog as soon as it opens, so no row tap is needed
        // before looking the dialog up.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("tag_dialog_language");
        ListView list = dialog.getDialog().findViewById(R.id.list);
        // The third item, at index 2, is chosen and saved. It is expected to be stored as language
        // 2, and language 0 is set back afterwards.
        list.getChildAt(2).performClick();
        confirm(settings, "tag_dialog_language");
        assertEquals(2, GeneralPrefs.getLanguage(settings));
        assertEquals(settings, Restart.from);
        GeneralPrefs.setLanguage(settings, 0, true);
    }

    @Test
    public void loggingOutTheLastAccountRestartsSignedOut() throws Exception {
        SettingsActivity settings = openSection(R.id.item_logout);
        ShadowLooper.idleMainLooper();
        confirm(settings, "logout_dialog");
        // The restart follows asynchronous work, so the test polls in steps of 200, up to a summed
        // 8000, until Restart.from is set. After that, no active user id and no current user may
        // remain.
        for (int waited = 0; Restart.from == null && waited < 8000; waited += 200) {
            Host.settle(200);
        }
        assertEquals(settings, Restart.from);
        assertNull(GeneralPrefs.getActiveUserId());
        assertNull(VkSession.getInstance().getCurrentUser());
    }

    @Test
    public void cleanUpRemovesTheLikesOfOneCategory() throws Exception {
        ClearDataActivity clear = cleanUp(R.id.item_analyzer_clear_likes);
        // The wall category starts with one like. The links count is kept so the test can show
        // that removing the wall likes leaves the other category alone, also after the clean-up is
        // reopened.
        assertEquals("1", count(clear, R.string.label_analyzer_wall));
        String links = count(clear, R.string.label_analyzer_links);
        remove(clear, R.string.label_analyzer_wall);
        assertEquals("0", count(clear, R.string.label_analyzer_wall));
        clear = cleanUp(R.id.item_analyzer_clear_likes);
        assertEquals("0", count(clear, R.string.label_analyzer_wall));
        assertEquals(links, count(clear, R.string.label_analyzer_links));
    }

    @Test
    public void cleanUpRemovesTheWallPosts() throws Exception {
        ClearDataActivity clear = cleanUp(R.id.item_analyzer_clear_wall);
        assertNotEquals("0", count(clear, R.string.label_analyzer_wall));
        remove(clear, R.string.label_analyzer_wall);
        assertEquals("0", count(clear, R.string.label_analyzer_wall));
        // Reopening the clean-up reloads the counts, so this zero does not come from the old
        // screen's state.
        assertEquals("0", count(cleanUp(R.id.item_analyzer_clear_wall), R.string.label_analyzer_wall));
    }

    @Test
    public void cleanUpGoesOnAfterTheCaptchaIsAnswered() throws Exception {
        // The server is set to ask a captcha for execute.removeLikes, with the answer k5. Removing
        // the links likes then brings up captcha_dialog, and typing that answer and confirming
        // lets the removal finish.
        VkApiServer.start().askCaptcha("execute.removeLikes", "k5");
        ClearDataActivity clear = cleanUp(R.id.item_analyzer_clear_likes);
        assertEquals("1", count(clear, R.string.label_analyzer_links));
        remove(clear, R.string.label_analyzer_links);
        DialogFragment captcha = (DialogFragment) clear.getSupportFragmentManager().findFragmentByTag("captcha_dialog");
        ((EditText) captcha.getDialog().findViewById(R.id.edit)).setText("k5");
        confirm(clear, "captcha_dialog");
        assertEquals("0", count(clear, R.string.label_analyzer_links));
        assertEquals("0", count(cleanUp(R.id.item_analyzer_clear_likes), R.string.label_analyzer_links));
    }

    @Test
    public void startScreenChosenIsWhereTheAppStarts() throws Exception {
        // Picks the start screen option at index 1, after which StartupActivity is expected to
        // open MessagesActivity; option 0 is set back afterwards.
        pickInGeneral(R.id.extended_select_start_screen, "tag_dialog_start_screen", 1);
        assertNotNull(Host.started(Robolectric.buildActivity(StartupActivity.class).setup().get(), MessagesActivity.class));
        GeneralPrefs.setStartScreenOption(0, true);
    }

    @Test
    public void friendsOrderByFirstNameSortsTheFriends() throws Exception {
        // Index 0 in the friends order dialog is expected to sort by first name, which puts Alexei
        // before Maria. The order is set back before the assertion, so a failure still restores
        // it.
        pickInGeneral(R.id.extended_friends_order, "tag_dialog_friends_order", 0);
        FriendsActivity friends = fromDrawer(R.string.navdrawer_item_friends, FriendsActivity.class);
        Host.settle(4000);
        List<String> texts = Host.texts(friends);
        System.out.println("friends: " + texts);
        GeneralPrefs.setFriendsOrder(1, true);
        // lastIndexOf compares the last place each name appears in the collected texts.
        assertTrue(texts.toString(), texts.lastIndexOf("Alexei Volkov") < texts.lastIndexOf("Maria Smirnova"));
    }

    @Test
    public void foreverOnlineSetsTheAccountOnline() throws Exception {
        // The first user in the server's stored users is marked offline before the switch is
        // tapped; turning forever-online on must set it back to 1.
        JSONObject ivan = VkApiServer.start().stored("users").get(0);
        ivan.put("online", 0);
        boolean invisible = GeneralPrefs.isInvisible();
        SettingsActivity settings = openSection(R.id.item_general);
        settings.findViewById(R.id.checkbox_forever_online).performClick();
        Host.settle(2000);
        // Both preferences are restored before the assertion, so a failing check does not leave
        // forever-online on for later tests.
        GeneralPrefs.setForeverOnline(false, true);
        GeneralPrefs.setInvisible(invisible, true);
        assertEquals(1, ivan.getInt("online"));
    }

    @Test
    public void notificationsOpenTheSystemsSettingsOfTheApp() throws Exception {
        SettingsActivity settings = openSection(R.id.item_notifications);
        // Opening the notifications section starts the system's app notification settings
        // directly, passing the app's package as an extra.
        Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(settings.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void chatBackgroundPickedIsShownAfterAReload() throws Exception {
        SettingsActivity settings = openSection(R.id.item_themes);
        settings.findViewById(R.id.images_selector).performClick();
        // The picked image is expected to be copied into the app's files directory as chat_bg,
        // with that file's Uri stored. Reopening the section must then show the image view.
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("background", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.settle(2000);
        settings = openSection(R.id.item_themes);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.image).getVisibility());
        assertEquals(Uri.fromFile(new File(settings.getFilesDir(), "chat_bg")).toString(), GeneralPrefs.getChatBgPath());
    }

    @Test
    public void accountLinksOpenTheirScreens() throws Exception {
        SettingsActivity settings = openSection(R.id.item_account_settings);
        assertTrue(Host.texts(settings).contains(settings.getString(R.string.label_privacy_settings)));
        settings.findViewById(R.id.black_list).performClick();
        assertNotNull(Host.started(settings, BlackListActivity.class));
        settings.findViewById(R.id.hidden_items).performClick();
        assertNotNull(Host.started(settings, HiddenNewsActivity.class));
        settings.findViewById(R.id.security_password).performClick();
        // The password link opens WebActivity on the site's change-password page and also shows
        // the additional-settings toast.
        assertEquals("https://m.vk.ru/settings?act=change_password", Host.started(settings, WebActivity.class).getStringExtra("arg.EXTRA_URL"));
        assertEquals(settings.getString(R.string.settings_title_additional_toast), ShadowToast.getTextOfLatestToast());
    }
}
