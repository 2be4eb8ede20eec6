/*
 * Drives the app under Robolectric the way a finger would, from the startup screen through
 * sign-in, the password form, the news feed and its drawer, a conversation, the chat and the
 * profile. Each screen is built from the intent the previous one started, so the steps only work
 * in this order. One local API server serves the whole class.
 */
package com.welvevik.vkfree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.welvevik.vkfree.service.LongPollService;
import com.welvevik.vkfree.ui.BaseActivity;
import com.welvevik.vkfree.ui.DialogActivity;
import com.welvevik.vkfree.ui.FriendsActivity;
import com.welvevik.vkfree.ui.LoginActivity;
import com.welvevik.vkfree.ui.LoginDirectActivity;
import com.welvevik.vkfree.ui.MessagesActivity;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.ProfileActivity;
import com.welvevik.vkfree.ui.StartupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import vkapi.VkApiServer;

/** The app on a phone of 360 by 740 dp, drawn as on a device, reached by touch from the start. */
// a class of its own: native graphics take a sandbox of their own, and the app's native library loads in one sandbox of a test JVM only
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /**
     * Runs once, before any test, so every test shares the same server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    /** Each control on the way in is on the screen and answers a finger: the sign-in, the drawer, a chat's send button, a post's menu and the profile's links above its wall. */
    @Test
    public void eachControlOnTheWayInIsReachedByTouch() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The login screen is built from the intent that startup started, as the system would
        // launch it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Shadows.shadowOf(startup).getNextStartedActivity()).setup().get();
        Host.tap(login.findViewById(R.id.sign_in_button));
        ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The sign-in choice list may put the password entry first or second, so the label at
        // position 0 decides whether child 0 or child 1 is tapped.
        Host.tap(ways.getChildAt(login.getString(R.string.label_login_password).equals(ways.getItemAtPosition(0)) ? 0 : 1));
        LoginDirectActivity form = Robolectric.buildActivity(LoginDirectActivity.class,
                Shadows.shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        // On setup the form starts another activity for a result, and that result is answered as
        // cancelled with no data before the fields are filled in.
        Shadows.shadowOf(form).receiveResult(Shadows.shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((EditText) form.findViewById(R.id.edit_username)).setText("ivan@example.com");
        ((EditText) form.findViewById(R.id.edit_password)).setText("secret1");
        Host.tap(form.findViewById(R.id.sign_in_button));
        // Tapping sign-in with the typed credentials is expected to have started the news screen.
        NewsActivity news = Host.open(Host.started(form, NewsActivity.class));

        Host.tap(navigationButton(news));
        Host.tap(Host.drawerItem(news, R.string.navdrawer_item_messages));
        Activity conversations = Host.open(Host.started(news, MessagesActivity.class));
        View conversation = Host.find(conversations.getWindow().getDecorView(), "Maria Smirnova");
        // The name is found on an inner view, so the loop climbs through parents until it reaches
        // a clickable one, the row that opens the chat.
        while (!conversation.isClickable()) {
            conversation = (View) conversation.getParent();
        }
        Host.tap(conversation);
        // A bind to LongPollService is answered with the binder of a real, created service, so the
        // chat gets a live connection when it binds.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), LongPollService.class), Robolectric.buildService(LongPollService.class).create().get().onBind(null));
        Activity chat = Host.open(Host.started(conversations, DialogActivity.class));
        ((EditText) ((View) chat.findViewById(R.id.btn_post).getParent()).findViewById(R.id.text)).setText("On my way");
        Host.tap(chat.findViewById(R.id.btn_post));
        // Gives the send 2000 ms to finish before the chat's texts are read.
        Host.settle(2000);
        assertTrue(Host.texts(chat).contains("On my way"));

        // The drawer is opened from the news screen again, since that activity is still held here.
        Host.tap(navigationButton(news));
        Host.tap(Host.drawerItem(news, R.string.navdrawer_item_my_profile));
        Activity profile = Host.open(Host.started(news, ProfileActivity.class));
        Host.tap(profile.findViewById(R.id.more_menu));
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        Host.tap(profile.findViewById(R.id.profile_link_friends));
        assertNotNull(Host.started(profile, FriendsActivity.class));
    }

    private static View navigationButton(Activity activity) {
        Toolbar toolbar = ((BaseActivity) activity).getToolbar();
        // The first ImageButton among the toolbar's children is taken as its navigation button.
        for (int i = 0; ; i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
    }
}
