package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.ServiceState;
import android.util.Base64;
import android.view.View;
import android.widget.RatingBar;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.vk.sdk.api.model.VKApiStory;
import com.vk.sdk.api.model.VKApiVideo;
import com.welvevik.vkfree.ui.NewsActivity;
import com.welvevik.vkfree.ui.adapter.VKStoriesWithAuthor;
import com.welvevik.vkfree.video.StoryPlayerActivity;
import com.welvevik.vkfree.video.VideoPlayerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import api.IntentFactory;
import app.survey.VigoConfig;
import vigo.sdk.FeedbackActivity;
import vigo.sdk.SdkState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import tech.vigo.api.VigoApiServer;
import vkapi.VkApiServer;

/** The Vigo quality SDK from the program's start: signed in, with use_v_stats at its default (on), against the stand-ins. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class VigoTest {

    private static VigoApiServer vigo;

    @BeforeClass
    public static void startServers() throws Exception {
        VkApiServer.start();
        vigo = new VigoApiServer();
        VigoConfig.apiUrl = vigo.url();
        // the transport tests' config, on the stand-in before the SDK starts: DNS and ping against this machine, on a change of the connection's technology
        vigo.setTransportConfig("{\"test\": 6, \"ttl\": 0, \"auto_launch\": true, \"auto_launch_lifetime\": 3000, \"heartbeat\": {\"api\": 1000},"
                + "\"active_app_trigger\": {\"connection_technology\": true, \"min_trigger_interval\": 1}, \"inactive_app_trigger\": {},"
                + "\"dns\": {\"reference_host_tp\": [\"dns.test\"], \"reference_dns_ip\": [\"127.0.0.1\"]},"
                + "\"ping\": {\"stop_amount\": 1, \"reference_ip_tp\": [\"127.0.0.1\"]}, \"bandwidth\": {}}");
    }

    @Before
    public void signIn() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        android.content.Intent main = Host.started(StartTest.signIn("ivan@example.com", "secret1"), NewsActivity.class);
        assertNotNull(main);
        Robolectric.buildActivity(NewsActivity.class, main).setup();
    }

    @Test
    public void sdkStartsWithTheAccountAndSendsItsApiBeacons() throws Exception {
        String api = apiBeacon(0, "");
        // the API service's heartbeat, for the signed-in user
        assertNotNull(vigo.beacons().toString(), api);
        assertEquals("1", Uri.parse(api).getQueryParameter("cid"));
    }

    @Test
    public void aScreensVkRequestIsTimedInABeacon() throws Exception {
        assertTrue(ScreensTest.open(IntentFactory.openProfile(2)).toString().contains("Maria"));
        // the request to the VK API stand-in's host, counted in the next heartbeat
        assertNotNull(vigo.beacons().toString(), apiBeacon(0, "\u0000\u0009127.0.0.1"));
    }

    @Test
    public void playingAVideoSendsPlaybackBeacons() throws Exception {
        playAVideo();
        String beacon = playbackBeacon("VIGO_VIDEO_ID_2");
        // the player's events, sent for the signed-in user
        assertNotNull(vigo.beacons().toString(), beacon);
        assertEquals("1", Uri.parse(beacon).getQueryParameter("cid"));
    }

    @Test
    public void playingAStorySendsPlaybackBeacons() throws Exception {
        VKApiStory story = new VKApiStory();
        story.owner_id = 1;
        story.id = 3;
        story.video = new VKApiVideo();
        story.video.mp4_240 = localVideo();
        ActivityController<StoryPlayerActivity> player = Robolectric.buildActivity(StoryPlayerActivity.class,
                IntentFactory.openStory(new VKStoriesWithAuthor(null, Collections.singletonList(story)))).setup();
        Host.settle(2000);
        player.pause().stop().destroy();
        // the story player's events, under the stories' service
        assertNotNull(vigo.beacons().toString(), playbackBeacon("VIGO_VIDEO_ID_1"));
    }

    @Test
    public void theSurveyTheConfigAsksForIsAnsweredAndSent() throws Exception {
        vigo.setPerceptionConfig("{\"enabled\": true, \"ttl\": 1, \"timestamp\": 1765400000000, \"perception\": {\"1\": {"
                + "\"freq\": 0, \"threshold\": 3, \"min_session_time\": 0, \"scenarios\": {\"good\": [\"q1\", \"q2\", \"q3\"],"
                + " \"bad\": [\"q1\", \"q2\", \"q3\"]}, \"questions\": [{\"id\": \"q1\", \"text\": \"Rate the video\", \"type\": \"rate\","
                + " \"button_text_send\": \"Send\"}, {\"id\": \"q2\", \"text\": \"What was wrong?\", \"type\": \"multi\","
                + " \"button_text_send\": \"Send\", \"variants\": [{\"text\": \"Мутная картинка\", \"excluding\": false}]},"
                + " {\"id\": \"q3\", \"text\": \"Tell us\", \"type\": \"comment\", \"button_text_send\": \"Send\"}]}}}");
        playAVideo();
        Intent survey = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(survey);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, survey).setup().get();
        Host.settle(500);
        System.out.println("survey: " + Host.texts(activity));
        // the rating fragment's stars, then the choice and the comment that follow a good rating
        ((RatingBar) question(activity).findViewById(R.id.rating_bar)).setRating(4);
        activity.findViewById(R.id.feedback_send_button).performClick();
        Host.settle(500);
        Host.find(question(activity), "Мутная картинка").performClick();
        activity.findViewById(R.id.feedback_send_button).performClick();
        Host.settle(500);
        ((android.widget.EditText) question(activity).findViewById(R.id.user_feedback_textedit)).setText("Видео & звук");
        activity.findViewById(R.id.feedback_send_button).performClick();
        for (int waited = 0; vigo.feedback().size() < 3 && waited < 5000; waited += 500) {
            Host.settle(500);
        }
        System.out.println("feedback: " + vigo.feedback());
        assertTrue(vigo.feedback().toString(), vigo.feedback().get(0).contains("rate=4"));
        // each answer reaches the server whole, with what follows it
        assertEquals("Мутная картинка", Uri.parse(vigo.feedback().get(1)).getQueryParameter("answer_text"));
        assertEquals("1", Uri.parse(vigo.feedback().get(1)).getQueryParameter("scenario"));
        assertEquals("Видео & звук", Uri.parse(vigo.feedback().get(2)).getQueryParameter("feedback"));
    }

    private static View question(FeedbackActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("currentFragment").requireView();
    }

    @Test
    public void theTransportTestsRunWithTheConfigAndAgainWhenTheNetworkChanges() throws Exception {
        processEvent(Lifecycle.Event.ON_START);
        // DNS and ping against this machine, run when the config came and counted in a heartbeat
        assertNotNull(vigo.beacons().toString(), apiBeacon(0, "\u0008dns.test"));
        Host.settle(3000);
        int sent = vigo.beacons().size();
        // the phone's service state changes with the device now on Wi-Fi (the SDK's phone listener; Robolectric
        // forgets the listeners an earlier test's app registered)
        ConnectivityManager connectivity = (ConnectivityManager) SdkState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SdkState.service.onServiceStateChanged(new ServiceState());
        // the change triggers them again: the reference host's DNS query and the reference address's ping
        assertNotNull(vigo.beacons().toString(), apiBeacon(sent, "\u0008dns.test"));
        assertNotNull(vigo.beacons().toString(), apiBeacon(sent, "\u0066\u0004\u007f\u0000\u0000\u0001"));
    }

    /** Plays a local file in the video player, then closes the player. */
    private static void playAVideo() throws Exception {
        VKApiVideo video = new VKApiVideo();
        video.owner_id = 1;
        video.id = 1;
        video.player = localVideo();
        video.mp4_240 = video.player;
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, IntentFactory.openVideo(video)).setup();
        Host.settle(2000);
        player.pause().stop().destroy();
    }

    @Test
    public void minimizedTheAppSchedulesTheWorkerThatSendsTheHeartbeats() throws Exception {
        assertNotNull(vigo.beacons().toString(), apiBeacon(0, ""));
        processEvent(Lifecycle.Event.ON_START);
        int sent = vigo.beacons().size();
        processEvent(Lifecycle.Event.ON_STOP);
        try {
            WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
            List<WorkInfo> scheduled = work.getWorkInfosForUniqueWork("vigoTest").get();
            for (int waited = 0; scheduled.isEmpty() && waited < 5000; waited += 500) {
                Host.settle(500);
                scheduled = work.getWorkInfosForUniqueWork("vigoTest").get();
            }
            // a periodic work's first run comes at once: the worker takes the session up again for the config's lifetime
            assertEquals(WorkInfo.State.RUNNING, scheduled.get(0).getState());
            assertNotNull(vigo.beacons().toString(), apiBeacon(sent, ""));
            for (int waited = 0; work.getWorkInfoById(scheduled.get(0).getId()).get().getState() == WorkInfo.State.RUNNING
                    && waited < 10000; waited += 500) {
                Host.settle(500);
            }
            // then it closes the session again and waits for its next period
            assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfoById(scheduled.get(0).getId()).get().getState());
            Host.settle(2000);
            int closed = vigo.beacons().size();
            Host.settle(2000);
            assertEquals(closed, vigo.beacons().size());
        } finally {
            processEvent(Lifecycle.Event.ON_START);
        }
    }

    /** The app's process comes to the foreground or goes to the background, as its lifecycle owner tells on a device. */
    private static void processEvent(Lifecycle.Event event) {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(event);
    }

    /** The address of a local file to play, with a host: the player's statistics key a video by its host. */
    private static String localVideo() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), new byte[1024]);
        return "file://localhost" + file.getPath();
    }

    /** The last playback beacon of the given service, waited for up to 10 s. */
    private static String playbackBeacon(String svcid) throws Exception {
        String beacon = null;
        for (int waited = 0; beacon == null && waited < 10000; waited += 500) {
            Host.settle(500);
            for (String sent : vigo.beacons()) {
                if (svcid.equals(Uri.parse(sent).getQueryParameter("svcid"))) {
                    beacon = sent;
                }
            }
        }
        return beacon;
    }

    /** The first API heartbeat after the given number of beacons whose data holds the given bytes, waited for up to 10 s. */
    private static String apiBeacon(int from, String data) throws Exception {
        for (int waited = 0; waited < 10000; waited += 500) {
            Host.settle(500);
            List<String> beacons = vigo.beacons();
            for (String beacon : beacons.subList(from, beacons.size())) {
                Uri uri = Uri.parse(beacon);
                String api = uri.getQueryParameter("api");
                if ("VIGO_API_ID".equals(uri.getQueryParameter("svcid")) && api != null
                        && new String(Base64.decode(api, Base64.URL_SAFE), StandardCharsets.ISO_8859_1).contains(data)) {
                    return beacon;
                }
            }
        }
        return null;
    }
}
