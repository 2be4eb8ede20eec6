package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.Measurement;
import app.res.TimedResult;
import app.transport.result.BandwidthResultListener;
import app.transport.result.HostListListener;
import app.transport.result.ReferenceHostResult;
import app.transport.test.TestKind;
import app.transport.test.TestScope;
import app.transport.test.TestType;
import app.transport.test.TransportTestConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import measure.MeasureResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTesterTest {

    /**
     * The inactive trigger is empty, so its location mode comes from the parser's default, PASSIVE
     * as checked below; the empty bandwidth block is replaced by the third test.
     */
    private static final String CONFIG = "{\"test\":1,\"ttl\":3600,\"auto_launch\":true,"
            + "\"active_app_trigger\":{\"vpn\":true,\"location_request\":\"active\"},\"inactive_app_trigger\":{},"
            + "\"heartbeat\":{\"media\":10000},"
            + "\"dns\":{\"stop_amount\":1,\"reference_host_tp\":[\"vk.com\"],\"reference_dns_ip\":[\"127.0.0.1\"]},"
            + "\"ping\":{\"stop_amount\":2,\"reference_ip_tp\":[\"127.0.0.1\"]},\"bandwidth\":{}}";

    /**
     * Filled by the callback in call order: index 0 is the DNS report, index 1 the ping report.
     */
    private final List<Byte> categories = new ArrayList<>();
    private final List<Measurement.Listener> results = new ArrayList<>();

    private final TransportCallback callback = (type, id, ip, msg, result) -> {
        categories.add(id);
        results.add(result);
    };

    @Test
    public void configParsedThenDnsAndPingRunAgainstLocalHost() throws Exception {
        TransportTestConfig config = VigoConfigParser.INSTANCE.parseConfig(new JSONObject(CONFIG));
        assertEquals(3600, config.getTtl());
        assertEquals(TransportTestConfig.LocationMode.ACTIVE, config.getActiveAppTrigger().getLocationRequestMode());
        assertEquals(TransportTestConfig.LocationMode.PASSIVE, config.getInactiveAppTrigger().getLocationRequestMode());
        assertEquals(10000, config.getPlaybackSettings().getHeartbeatInterval());
        TransportTestConfig.Dns dns = config.getDns();
        assertEquals(Arrays.asList("127.0.0.1"), dns.getReferenceDnsIp());

        // a DNS server on 127.0.0.1:53 that answers every query with one record
        try (DatagramSocket server = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"))) {
            // Serves one query only; after the reply, the thread ends.
            new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    server.receive(query);
                    // Copying the query keeps its id and question, so the reply matches what the
                    // resolver asked.
                    byte[] answer = Arrays.copyOf(query.getData(), query.getLength());
                    answer[2] = (byte) 0x81;
                    answer[7] = 1;
                    server.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                } catch (Exception ignored) {
                }
            }).start();
            DnsResolver.INSTANCE.setListener(callback);
            CountDownLatch done = new CountDownLatch(1);
            // The callback is a Kotlin function, so the Java lambda has to return Unit.INSTANCE.
            DnsResolver.resolve(TestType.API_TEST, TestScope.DNS_TEST_OF_REFERENCE_HOST,
                    dns.getReferenceHostTp().get(0), dns.getReferenceDnsIp().get(0), true, () -> {
                        done.countDown();
                        return Unit.INSTANCE;
                    });
            // Waits at most 10 seconds for the resolve to report that it finished.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        assertEquals(Byte.valueOf((byte) 123), categories.get(0));
        assertEquals(1, ((TimedResult) results.get(0)).getCount());

        TransportTester.setListener(callback);
        TransportTestConfig.Ping ping = config.getPing();
        // runBlocking is called from Java by passing its continuation straight to the suspend
        // function, so the test blocks until the ping run returns its stats.
        MeasurementTransportStats stats = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> TransportTester.INSTANCE.runPingTest(TestType.API_TEST,
                        TestKind.PING_TEST_OF_REFERENCE_HOST, ping.getReferenceIpTp().get(0), ping.getStopAmount(), cont));
        // Two packets were sent because the config's stop_amount is 2; the loopback address
        // answers them all, so none are lost.
        assertEquals(2, stats.getMeasurementPacketCounter());
        assertEquals(0, stats.getMeasurementPacketLossCounter());
        assertEquals(Byte.valueOf((byte) 102), categories.get(1));
    }

    @Test
    public void referenceHostsPingedThenListedTogether() throws Exception {
        TransportTestConfig.Ping ping = VigoConfigParser.INSTANCE.parseConfig(new JSONObject(CONFIG)).getPing();
        List<ReferenceHostResult> ready = new ArrayList<>();
        HostListListener listener = new HostListListener() {
            @Override
            public void onHostResult(ReferenceHostResult result) {
            }

            @Override
            public void onHostListReady(List<ReferenceHostResult> results) {
                ready.addAll(results);
            }
        };
        // One reference IP is configured, so the list holds one result, with as many packets sent
        // as stop_amount.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> TransportTester.INSTANCE.ipTestOfReferenceHost(ping, TestType.API_TEST, listener, cont));
        assertEquals(1, ready.size());
        assertEquals(2, ready.get(0).getSent());
        assertEquals(0, ready.get(0).getPacketLoss());
    }

    @Test
    public void bandwidthMeasuredByDownloadAndUploadOnLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dl", exchange -> {
            // A fixed 1 MiB body (1 << 20 bytes) that each download request reads in full.
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1 << 20]);
            }
        });
        server.createContext("/ul", exchange -> {
            // The upload body is read in full before the reply; -1 sends headers with no body.
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // ul_max_bytes 200000 caps the upload, which is why the upload result reports exactly
        // 200000 bytes.
        TransportTestConfig.Bandwidth bandwidth = VigoConfigParser.INSTANCE.parseConfig(new JSONObject(CONFIG.replace(
                "\"bandwidth\":{}", "\"bandwidth\":{\"start_timeout\":2000,\"start_threshold\":1,\"stop_timeout\":10000,"
                        + "\"ul_max_bytes\":200000,\"dl_reference_host_tp\":[\"" + base + "/dl\"],\"ul_reference_host_tp\":[\"" + base + "/ul\"]}")))
                .getBandwidth();
        List<MeasureResult> measured = new ArrayList<>();
        BandwidthResultListener listener = (url, upload, result) -> measured.add(result);
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> TransportTester.INSTANCE.runTests(bandwidth, listener, cont));
        } finally {
            // Stopped in finally, so a failing run doesn't leave the port bound.
            server.stop(0);
        }
        // One result per direction; the download comes first.
        assertEquals(2, measured.size());
        // each of the parallel requests downloads the file once
        assertEquals(4 << 20, ((MeasureResult.Success) measured.get(0)).getSize());
        assertEquals(200000, ((MeasureResult.Success) measured.get(1)).getSize());
    }
}
