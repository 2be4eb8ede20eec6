package tech.vigo.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for Vigo's API server (api.vigo.tech, "/uxzoom/..."): a local HTTP server on 127.0.0.1 that stores the
 * notify beacons and survey answers it receives and serves the transport-test and survey configs. Point the SDK at it with
 * {@code app.survey.VigoConfig.apiUrl = server.url()}.
 */
public class VigoApiServer {

    private final HttpServer server;
    private final List<String> beacons = new CopyOnWriteArrayList<>();
    private final List<String> feedback = new CopyOnWriteArrayList<>();
    private volatile String transportConfig;
    private volatile String perceptionConfig;

    public VigoApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/uxzoom/3/notify", exchange -> {
            beacons.add(exchange.getRequestURI().toString());
            reply(exchange, 200, "");
        });
        server.createContext("/uxzoom/1/service/transport", exchange -> {
            String config = transportConfig;
            reply(exchange, config == null ? 404 : 200, config == null ? "" : config);
        });
        server.createContext("/uxzoom/1/service/perception", exchange -> {
            String config = perceptionConfig;
            reply(exchange, config == null ? 404 : 200, config == null ? "" : config);
        });
        server.createContext("/uxzoom/1/feedback", exchange -> {
            feedback.add(exchange.getRequestURI().toString());
            reply(exchange, 200, "");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Request URIs of the beacons received so far, oldest first. */
    public List<String> beacons() {
        return new ArrayList<>(beacons);
    }

    /** The JSON answered to "/uxzoom/1/service/transport"; until set, that path answers 404. */
    public void setTransportConfig(String json) {
        transportConfig = json;
    }

    /** Request URIs of the survey answers received so far, oldest first. */
    public List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The JSON answered to "/uxzoom/1/service/perception" (a service's survey config); until set, 404. */
    public void setPerceptionConfig(String json) {
        perceptionConfig = json;
    }

    public void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
