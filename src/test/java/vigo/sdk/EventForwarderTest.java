/*
 * Checks that EventForwarder delivers a queued notify request to the Vigo server unchanged. After
 * pointing apiUrl at a local server, the test builds the request's URI from
 * VigoConfig.getApiUrl(), enqueues it, waits up to 10 s for a beacon, and compares the recorded
 * path and query with what was sent.
 */
package vigo.sdk;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import app.survey.VigoConfig;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tech.vigo.api.VigoApiServer;

@RunWith(RobolectricTestRunner.class)
public class EventForwarderTest {

    @Test
    public void notifyBeaconReachesTheVigoServer() throws Exception {
        VigoApiServer server = new VigoApiServer();
        try {
            VigoConfig.apiUrl = server.url();
            UriHolder holder = new UriHolder();
            holder.uri = Uri.parse(VigoConfig.getApiUrl() + "/uxzoom/3/notify").buildUpon()
                    .appendQueryParameter("svcid", "VIGO_API_ID").appendQueryParameter("data", "AAAAAQ").build();
            new EventForwarder().enqueue(holder);

            long deadline = System.currentTimeMillis() + 10_000;
            while (server.beacons().isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            // The server records only the path and query, so the host is not compared.
            assertEquals(Collections.singletonList("/uxzoom/3/notify?svcid=VIGO_API_ID&data=AAAAAQ"), server.beacons());
        } finally {
            server.stop();
        }
    }
}
