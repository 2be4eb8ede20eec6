package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.RatingBar;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.vk.sdk.api.model.VKApiVideo;
import com.welvevik.vkfree.ui.NewsActivity;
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

import api.IntentFactory;
import app.survey.VigoConfig;
import vigo.sdk.FeedbackActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        String api = apiBeacon("");
        // the API service's heartbeat, for the signed-in user
        assertNotNull(vigo.beacons().toString(), api);
        assertEquals("1", Uri.parse(api).getQueryParameter("cid"));
    }

    @Test
    public void aScreensVkRequestIsTimedInABeacon() throws Exception {
        assertTrue(ScreensTest.open(IntentFactory.openProfile(2)).toString().contains("Maria"));
        // the request to the VK API stand-in's host, counted in the next heartbeat
        assertNotNull(vigo.beacons().toString(), apiBeacon("\u0000\u0009127.0.0.1"));
    }

    @Test
    public void playingAVideoSendsPlaybackBeacons() throws Exception {
        playAVideo();
        String beacon = null;
        for (int waited = 0; beacon == null && waited < 10000; waited += 500) {
            Host.settle(500);
            for (String sent : vigo.beacons()) {
                if ("VIGO_VIDEO_ID_2".equals(Uri.parse(sent).getQueryParameter("svcid"))) {
                    beacon = sent;
                }
            }
        }
        // the player's events, sent for the signed-in user
        assertNotNull(vigo.beacons().toString(), beacon);
        assertEquals("1", Uri.parse(beacon).getQueryParameter("cid"));
    }

    @Test
    public void theSurveyTheConfigAsksForIsAnsweredAndSent() throws Exception {
        vigo.setPerceptionConfig("{\"enabled\": true, \"ttl\": 1, \"timestamp\": 1765400000000, \"perception\": {\"1\": {"
                + "\"freq\": 0, \"threshold\": 3, \"min_session_time\": 0, \"scenarios\": {\"good\": [\"q1\"], \"bad\": [\"q1\"]},"
                + "\"questions\": [{\"id\": \"q1\", \"text\": \"Rate the video\", \"type\": \"rate\", \"button_text_send\": \"Send\"}]}}}");
        playAVideo();
        Intent survey = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(survey);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, survey).setup().get();
        Host.settle(500);
        System.out.println("survey: " + Host.texts(activity));
        // the rating fragment's stars
        View rating = activity.getSupportFragmentManager().findFragmentByTag("currentFragment").requireView();
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4);
        activity.findViewById(R.id.feedback_send_button).performClick();
        for (int waited = 0; vigo.feedback().isEmpty() && waited < 5000; waited += 500) {
            Host.settle(500);
        }
        System.out.println("feedback: " + vigo.feedback());
        assertTrue(vigo.feedback().toString(), vigo.feedback().toString().contains("rate=4"));
    }

    /** Plays a local file in the video player, then closes the player. */
    private static void playAVideo() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), new byte[1024]);
        VKApiVideo video = new VKApiVideo();
        video.owner_id = 1;
        video.id = 1;
        // a host in the file's address: the player's statistics key a video by its host
        video.player = "file://localhost" + file.getPath();
        video.mp4_240 = video.player;
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, IntentFactory.openVideo(video)).setup();
        Host.settle(2000);
        player.pause().stop().destroy();
    }

    /** The first API heartbeat whose data holds the given bytes, waited for up to 10 s. */
    private static String apiBeacon(String data) throws Exception {
        for (int waited = 0; waited < 10000; waited += 500) {
            Host.settle(500);
            for (String beacon : vigo.beacons()) {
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
