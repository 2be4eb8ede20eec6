/*
 * Checks that a playback session's events reach the Vigo server as beacons. The test points
 * VigoConfig.apiUrl at a local VigoApiServer, starts a session with a fixed PollCallback, and
 * drives three player events through its delegate. It then polls the server until three beacons
 * arrive or 10 s pass, and decodes the last beacon's pb parameter to look for the media type,
 * duration, session id and stop position in its bytes. The server is stopped in finally even when
 * an assertion fails.
 */
package vigo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.survey.VigoConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playback.PollCallback;
import tech.vigo.api.VigoApiServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * Fixed readings for the session to poll: an empty bitrate map, bitrate 800000, 40% buffered,
     * 60000 ms long, at 5000 ms.
     */
    private static final PollCallback PLAYER = new PollCallback() {
        @Override
        public TreeMap<Integer, Integer> getBitrateMap() {
            return new TreeMap<>();
        }

        @Override
        public int getBitrate() {
            return 800_000;
        }

        @Override
        public int getBufferedPercentage() {
            return 40;
        }

        @Override
        public long getDuration() {
            return 60_000;
        }

        @Override
        public long getCurrentPosition() {
            return 5_000;
        }
    };

    @Test
    public void playbackMeasurementsBecomeBeaconsOnTheVigoServer() throws Exception {
        VigoApiServer server = new VigoApiServer();
        try {
            VigoConfig.apiUrl = server.url();
            VigoSession session = VigoBuilder.getInstance(RuntimeEnvironment.getApplication(), "user-1")
                    .addVideoEvent("svc-video").logEvent("svc-video");
            session.startWithCallback("video.example", "hls", (byte) 3, false, PLAYER, new Handler(Looper.getMainLooper()));
            session.delegate.onBufferingStart(60_000, 1_000);
            session.delegate.onBufferingEnd(60_000, 1_500);
            session.delegate.onPlaybackStop(60_000, 5_000);

            long deadline = System.currentTimeMillis() + 10_000;
            // Polls in 10 ms steps; if fewer than three beacons arrive by the deadline, the size
            // assertion below fails and prints the list.
            while (server.beacons().size() < 3 && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            // buffering start, buffering end, stop: each sent as it happens
            List<String> beacons = server.beacons();
            assertEquals(beacons.toString(), 3, beacons.size());
            Uri last = Uri.parse(beacons.get(2));
            assertEquals("svc-video", last.getQueryParameter("svcid"));
            assertEquals("user-1", last.getQueryParameter("cid"));
            String data = new String(Base64.decode(last.getQueryParameter("pb"), Base64.URL_SAFE), StandardCharsets.ISO_8859_1);
            // the content's media type and duration, the session id, the stop position
            assertTrue(data.contains("hls"));
            // 0x0000EA60 is 60000 as four big-endian bytes, the duration passed with each event.
            assertTrue(data.contains(new String(new byte[]{0, 0, (byte) 0xea, 0x60}, StandardCharsets.ISO_8859_1)));
            assertTrue(data.contains(last.getQueryParameter("sid")));
            // 0x00001388 is 5000, the position passed to onPlaybackStop.
            assertTrue(data.contains(new String(new byte[]{0, 0, 0x13, (byte) 0x88}, StandardCharsets.ISO_8859_1)));
        } finally {
            server.stop();
        }
    }
}
