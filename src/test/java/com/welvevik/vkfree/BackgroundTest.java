/*
 * Signs in through the real sign-in screen against a local VK API server, then starts services,
 * workers or the feed and lets the looper and worker thread run through Host.settle before
 * asserting. Results are read where each part leaves them: the shadow NotificationManager, the
 * push-registration cache in GeneralPrefs, a list filled by a bound Messenger, the ad-stats Room
 * database, and the records the server kept. WorkManager is set up anew for each test with a
 * single-thread executor.
 */
package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welvevik.vkfree.ads.vk.db.AdStatKeyDatabase;
import com.welvevik.vkfree.gcm.FcmService;
import com.welvevik.vkfree.service.LongPollService;
import com.welvevik.vkfree.service.Update;
import com.welvevik.vkfree.ui.NewsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import app.prefs.GeneralPrefs;
import app.vk.task.SendMessageTask;
import vkapi.VkApiServer;

/** The background parts, signed in against the VK API stand-in: push, WorkManager jobs, long polling, ad tracking. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * The Robolectric application, used to start services, read system services and open the Room
     * database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The intent the sign-in screen started for NewsActivity; the ad test rebuilds the feed from
     * it.
     */
    private Intent main;

    @BeforeClass
    public static void startServer() throws Exception {
        VkApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // jobs run on a thread of their own, as on a device: the token job waits for a listener on the main thread
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        main = Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class);
        assertNotNull(main);
    }

    @Test
    public void pushMessageRaisesItsNotification() throws Exception {
        // The extras form a "msg" push from uid 2 with msg_id 3; the test expects its notification
        // under id 2.
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FcmService.class)
                .putExtra("type", "msg").putExtra("uid", "2").putExtra("msg_id", "3").putExtra("text", "Great, bring the photos"));
        Host.settle(3000);
        Notification notification = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertNotNull(notification);
        assertEquals("Great, bring the photos", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void newPushTokenIsRegisteredByTheWorker() throws Exception {
        // onNewToken is called on a service that was only created. The registration finishes
        // asynchronously, so settle gives it two seconds.
        Robolectric.buildService(FcmService.class).create().get().onNewToken("new-token");
        Host.settle(2000);
        // The cached value is compared with the token FirebaseMessaging reports, not with the
        // "new-token" string passed above.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), GeneralPrefs.getRegsCache());
    }

    @Test
    public void longPollUpdateReachesTheBoundClient() throws Exception {
        ServiceController<LongPollService> service = Robolectric.buildService(LongPollService.class).create();
        List<Update> updates = new ArrayList<>();
        // A message with what 1 carries the replyTo Messenger. Whatever the service sends back
        // arrives on the main looper, and its obj is collected as an Update.
        Message register = Message.obtain(null, 1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> updates.add((Update) msg.obj)));
        new Messenger(service.get().onBind(null)).send(register);
        // the service's thread waits its first 50 ms on the clock
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Host.settle(1000);

        // Sending to user 2 through the API task is expected to come back over long polling as an
        // update of type 4 with the same text.
        new SendMessageTask(2, "See you at noon", null, null).call();
        Host.settle(2000);
        service.destroy();
        // The collected updates are printed in the failure message, so a mismatch shows what did
        // arrive.
        assertTrue(updates.toString(), updates.stream().anyMatch(u -> u.type == 4 && "See you at noon".equals(u.text)));
    }

    @Test
    public void feedAdIsStoredAndItsEventsSent() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, main).setup().get();
        Host.settle(6000);
        // the ad comes last on the page: the user scrolls down to it
        RecyclerView list = find(news.getWindow().getDecorView(), RecyclerView.class);
        // Scrolling to the last position, item count minus one, binds the ad row so its load and
        // impression can be recorded.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle(1000);
        System.out.println("news feed: " + Host.texts(news));
        // the tracker sends its queued events after 15 seconds
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        Host.settle(2000);

        // A separate Room handle on the same "ad-stats-db" file reads the keys. Main-thread
        // queries are allowed because the test runs on that thread.
        AdStatKeyDatabase db = Room.databaseBuilder(app, AdStatKeyDatabase.class, "ad-stats-db").allowMainThreadQueries().build();
        List<String> keys = db.adStatKeyDao().getAll().stream().map(k -> k.key).collect(Collectors.toList());
        db.close();
        // Keys have the form event:901:1, one per event kind for ad 901.
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("load:901:1", "impression:901:1")));
        List<String> sent = VkApiServer.start().stored("ad_events").stream()
                .map(e -> e.optString("method") + " " + e.optString("ad_data")).collect(Collectors.toList());
        assertTrue(sent.toString(), sent.stream().anyMatch(e -> e.startsWith("adsint.registerAdEvents") && e.contains("imp-90")));
        assertTrue(sent.toString(), sent.stream().anyMatch(e -> e.startsWith("stats.trackEvents") && e.contains("track-90")));
    }

    /**
     * Depth-first search for the first view that is an instance of type, or null. For a view that
     * is not a ViewGroup the loop condition is false at once, so only the view itself is tested.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
