package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.vk.sdk.VKOpenAuthActivity;
import com.welvevik.vkfree.ui.LoginActivity;
import com.welvevik.vkfree.ui.LoginDirectActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.StartupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import api.IntentFactory;
import app.prefs.GeneralPrefs;
import vkapi.VkApiServer;

/** The start: the launcher, signing in on the web page or with the direct form against the VK API stand-in, and the news feed. */
// the stand-in speaks TLS through the JDK's provider, which Robolectric's Conscrypt would displace
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs once before every test in the class. start() also returns the server object whose
     * oauthUrl() the web login test reads.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    /**
     * Opens the direct form from IntentFactory.openLoginDirect(true), types the credentials and
     * presses sign in. The form is returned so callers can check what it started or the error it
     * set.
     */
    static LoginDirectActivity signIn(String login, String password) {
        LoginDirectActivity activity = Robolectric.buildActivity(LoginDirectActivity.class,
                IntentFactory.openLoginDirect(true)).setup().get();
        ((EditText) activity.findViewById(R.id.edit_username)).setText(login);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    /** The welcome screen that a start without an account opens, with the way of signing in of that label picked. */
    private static LoginActivity welcomeSignInWith(int way) throws Exception {
        // With no account signed in, the launcher's next started intent must name LoginActivity.
        // savedAccountStartsOnTheMainScreen covers the other branch.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent welcome = Shadows.shadowOf(startup).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), welcome.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, welcome).setup().get();
        login.findViewById(R.id.sign_in_button).performClick();
        Host.settle(100);
        // The sign-in button opens a dialog listing the ways to sign in, and the latest dialog is
        // that one.
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The order of the rows isn't fixed here, so row 0's item is compared with the wanted
        // label. For example, with label_login_vk in row 0, row 0 is clicked, and otherwise row 1.
        int row = login.getString(way).equals(ways.getItemAtPosition(0)) ? 0 : 1;
        ways.performItemClick(ways.getChildAt(row), row, row);
        return login;
    }

    @Test
    public void withoutAccountOpensLoginAndItsDirectForm() throws Exception {
        LoginActivity login = welcomeSignInWith(R.string.label_login_password);
        // The direct form is started for a result, so it is read from the for-result queue rather
        // than from getNextStartedActivity.
        Intent direct = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginDirectActivity.class.getName(), direct.getComponent().getClassName());
        // the form opens VK's sign-in page over itself; the page cancelled, the form stays
        LoginDirectActivity form = Robolectric.buildActivity(LoginDirectActivity.class, direct).setup().get();
        Intent web = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        // Canceling with null data mimics the user backing out of the VK page.
        Shadows.shadowOf(form).receiveResult(web, Activity.RESULT_CANCELED, null);
        Host.settle(100);
        assertFalse(form.isFinishing());
    }

    @Test
    public void webLoginSignsInOnThePageOfTheSetting() throws Exception {
        LoginActivity login = welcomeSignInWith(R.string.label_login_vk);
        Intent web = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        VKOpenAuthActivity auth = Robolectric.buildActivity(VKOpenAuthActivity.class, web).setup().get();
        WebView page = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        // The page must load the authorize endpoint under the server's OAuth URL. The url is the
        // message, so a failure shows what was loaded.
        assertTrue(url, url.startsWith(VkApiServer.start().oauthUrl() + "authorize?"));
        // the page's form sent with the account's login and password; its redirect goes to the app's WebViewClient, as in the WebView
        HttpURLConnection form = (HttpURLConnection) new URL(url + "&email=ivan%40example.com&pass=secret1").openConnection();
        // Redirects are not followed, so the Location header, which carries the sign-in result,
        // can be read and handed to the page's client.
        form.setInstanceFollowRedirects(false);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location"));
        // The auth activity's result code and intent go back to LoginActivity by hand, and on
        // success LoginActivity starts NewsActivity.
        Shadows.shadowOf(login).receiveResult(web, Shadows.shadowOf(auth).getResultCode(), Shadows.shadowOf(auth).getResultIntent());
        assertNotNull(Host.started(login, NewsActivity.class));
        assertEquals("1", GeneralPrefs.getActiveUserId());
    }

    @Test
    public void directLoginReachesTheFeed() throws Exception {
        LoginDirectActivity login = signIn("ivan@example.com", "secret1");
        System.out.println("login screen: " + Host.texts(login));
        // The direct form shows the register button's label among its texts.
        assertTrue(Host.texts(login).contains(login.getString(R.string.btn_register)));
        Intent main = Host.started(login, NewsActivity.class);
        assertNotNull(main);
        assertEquals("1", GeneralPrefs.getActiveUserId());

        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, main).setup().get();
        // The feed is loaded from the server, so it is given 8000 before its texts are read.
        Host.settle(8000);
        System.out.println("news feed: " + Host.texts(news));
        assertTrue(Host.texts(news).toString(), Host.texts(news).contains("Weekend in the mountains"));
    }

    @Test
    public void wrongPasswordStaysWithTheError() throws Exception {
        LoginDirectActivity login = signIn("ivan@example.com", "wrong");
        // A rejected password must start no feed, set label_error_login on the password field and
        // store no active user.
        assertNull(Host.started(login, NewsActivity.class));
        EditText password = login.findViewById(R.id.edit_password);
        assertEquals(login.getString(R.string.label_error_login), String.valueOf(password.getError()));
        assertNull(GeneralPrefs.getActiveUserId());
    }

    @Test
    public void savedAccountStartsOnTheMainScreen() throws Exception {
        assertNotNull(Host.started(signIn("ivan@example.com", "secret1"), NewsActivity.class));
        // The earlier sign-in saved the account, so a fresh launcher goes straight to NewsActivity
        // instead of LoginActivity.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(NewsActivity.class.getName(),
                Shadows.shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
    }
}
