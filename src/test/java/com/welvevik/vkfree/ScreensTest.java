/*
 * Robolectric tests that start screens from the intents IntentFactory builds, let them load, and
 * check that their visible texts include an expected name. The server is started once for the
 * class, and every test signs in before anything else runs. open() is the shared path: it resolves
 * the activity class from the intent, builds and sets up the activity, waits, then returns and
 * prints the texts it collected.
 */
package com.welvevik.vkfree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welvevik.vkfree.ui.NewsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import api.IntentFactory;
import vkapi.VkApiServer;

/** Host activities opened through IntentFactory, signed in, with their fragments showing the stand-in's data. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Signing in must reach NewsActivity before any screen is opened, so a failed login stops
        // the test here rather than in a later lookup.
        assertNotNull(Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class));
    }

    static List<String> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.settle(4000);
        List<String> texts = Host.texts(activity);
        System.out.println(type.getSimpleName() + ": " + texts);
        return texts;
    }

    @Test
    public void friendsListsTheFriends() throws Exception {
        List<String> texts = open(IntentFactory.openFriends("1"));
        assertTrue(texts.toString(), texts.toString().contains("Smirnova"));
    }

    @Test
    public void documentsListsTheDocuments() throws Exception {
        List<String> texts = open(IntentFactory.openDocuments(1));
        assertTrue(texts.toString(), texts.toString().contains("notes.pdf"));
    }
}
