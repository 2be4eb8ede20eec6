package com.welvevik.vkfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.welvevik.vkfree.ui.NewsActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import app.survey.VigoConfig;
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
        String api = null;
        for (int waited = 0; api == null && waited < 10000; waited += 500) {
            Host.settle(500);
            for (String beacon : vigo.beacons()) {
                Uri uri = Uri.parse(beacon);
                if ("VIGO_API_ID".equals(uri.getQueryParameter("svcid")) && uri.getQueryParameter("api") != null) {
                    api = beacon;
                }
            }
        }
        // the API service's heartbeat, for the signed-in user
        assertNotNull(vigo.beacons().toString(), api);
        assertEquals("1", Uri.parse(api).getQueryParameter("cid"));
    }
}
