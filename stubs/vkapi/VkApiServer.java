/*
 * Stand-in for VK's servers, which cannot be reached here: the API server (https://api.vk.com/method/<name>), the
 * upload servers its get...UploadServer methods name, its long poll server (/lp), the app's config files in cloud
 * storage (/o/<name>, the state's "storage" items; start() points the system property storage.url at it), and the sign-in service (https://oauth.vk.com: the OAuth page
 * /authorize and the direct-auth endpoint /token). One HTTP server on 127.0.0.1 and a free port answers them all from
 * the state of VkMethods. start() loads the data file stubs/vkapi/state.json (relative to the project directory, or
 * the file the system property vk.stub.data names), with the media files of the folder files/ beside it (served as
 * /files/<name>, as uploads are), and points the system properties vk.api.url and vk.oauth.url at
 * itself; stop() ends it. It speaks HTTPS, as VK does (the app's HTTP client takes TLS only), with the certificate of
 * 127.0.0.1 in stubs/vkapi/vkapi.p12, which start() makes this JVM's trust store, as the host's part.
 */
package vkapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class VkApiServer {
    private static VkApiServer running;
    private static final String KEYSTORE = "stubs/vkapi/vkapi.p12";
    private static final char[] PASSWORD = "vkapi-stub".toCharArray();
    private final HttpsServer http;
    private final VkMethods state = new VkMethods();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "vk-api-stub");
        t.setDaemon(true);
        return t;
    });

    private VkApiServer() throws Exception {
        File data = new File(System.getProperty("vk.stub.data", "stubs/vkapi/state.json"));
        state.load(data);
        File[] media = new File(data.getAbsoluteFile().getParentFile(), "files").listFiles();
        for (File file : media == null ? new File[0] : media) {
            files.put(file.getName(), java.nio.file.Files.readAllBytes(file.toPath()));
        }
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        state.root = "https://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Starts the server (once) and points vk.api.url and vk.oauth.url at it. */
    public static synchronized VkApiServer start() throws Exception {
        if (running == null) {
            running = new VkApiServer();
            System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("vk.api.url", running.baseUrl());
            System.setProperty("vk.oauth.url", running.oauthUrl());
            System.setProperty("storage.url", running.state.root + "o/");
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** the API base, https://127.0.0.1:port/method/ */
    public String baseUrl() {
        return state.root + "method/";
    }

    /** the sign-in service's base, in place of https://oauth.vk.com/ */
    public String oauthUrl() {
        return state.root;
    }

    /** Makes the next call of an API method (or "token" for direct sign-in) ask for a captcha, answered by key. */
    public void askCaptcha(String method, String key) {
        state.askCaptcha(method, key);
    }

    /** What the API methods stored in a table of the state (ad events, devices...), which no screen shows. */
    public List<JSONObject> stored(String table) {
        synchronized (state) {
            return new ArrayList<>(state.t(table));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/method/")) {
                send(ex, 200, "application/json", state.call(path.substring(8), form(ex, body)).toString());
            } else if (path.startsWith("/upload/")) {
                send(ex, 200, "application/json", upload(Integer.parseInt(path.substring(8)), body).toString());
            } else if (path.startsWith("/files/") && files.containsKey(path.split("/")[2])) {
                send(ex, 200, "application/octet-stream", files.get(path.split("/")[2]));
            } else if (path.startsWith("/o/")) {
                JSONObject file = state.first("storage", x -> path.substring(3).equals(x.optString("_name")));
                send(ex, file == null ? 404 : 200, "application/json", file == null ? "not found" : file);
            } else if (path.equals("/lp")) {
                send(ex, 200, "application/json", state.poll(form(ex, body)).toString());
            } else if (path.equals("/token")) {
                token(ex, form(ex, body));
            } else if (path.equals("/authorize")) {
                authorize(ex, form(ex, body));
            } else if (path.equals("/blank.html") || path.equals("/captcha.jpg")) {
                send(ex, 200, "text/html", "");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String s : ((query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8)).split("&")) {
            int eq = s.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(s.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(s.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** the file part of a multipart/form-data body (or the whole body), kept under the upload's file token */
    private JSONObject upload(int id, byte[] body) throws Exception {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int h = s.indexOf("filename=\"");
        String name = h < 0 ? "file" : s.substring(h + 10, s.indexOf('"', h + 10));
        int start = h < 0 ? 0 : s.indexOf("\r\n\r\n", h) + 4, end = h < 0 ? body.length : s.lastIndexOf("\r\n--");
        byte[] data = Arrays.copyOfRange(body, start, Math.max(start, end));
        JSONObject answer = state.received(id, name, data.length);
        if (answer.has("_file")) {
            files.put((String) answer.remove("_file"), data);
        }
        return answer;
    }

    /** the account of a login (email, phone or screen name) and password, or null */
    private JSONObject account(String login, String password) {
        synchronized (state) {
            return state.first("users", u -> login != null && password != null && password.equals(u.optString("_password"))
                    && (login.equals(u.optString("_login")) || login.equals(u.optString("screen_name"))));
        }
    }

    /** direct sign-in, as oauth.vk.com/token?grant_type=password&username=...&password=... answers it */
    private void token(HttpExchange ex, Map<String, String> p) throws Exception {
        String sid;
        synchronized (state) {
            sid = state.captcha.get("token");
            if (sid != null && sid.equals(p.get("captcha_sid")) && sid.endsWith("_" + p.get("captcha_key"))) {
                state.captcha.remove("token");
                sid = null;
            }
        }
        JSONObject u = account(p.get("username"), p.get("password"));
        if (sid != null) {
            send(ex, 401, "application/json", VkState.o("error", "need_captcha", "captcha_sid", sid, "captcha_img", state.root + "captcha.jpg?sid=" + sid));
        } else if (!"password".equals(p.get("grant_type")) || u == null) {
            send(ex, 401, "application/json", VkState.o("error", "invalid_client", "error_description", "Username or password is incorrect"));
        } else {
            send(ex, 200, "application/json", VkState.o("access_token", u.getString("_token"), "expires_in", 0, "user_id", u.getInt("id")));
        }
    }

    /** the OAuth page: a sign-in form; a right login and password go on to redirect_uri#access_token=...&user_id=... */
    private void authorize(HttpExchange ex, Map<String, String> p) throws Exception {
        String redirect = p.getOrDefault("redirect_uri", state.root + "blank.html");
        JSONObject u = account(p.get("email"), p.get("pass"));
        if (u != null) {
            ex.getResponseHeaders().set("Location", redirect + "#access_token=" + u.getString("_token") + "&expires_in=0&user_id=" + u.getInt("id"));
            send(ex, 302, "text/html", "");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><form method=\"post\" action=\"authorize\">");
        if (p.containsKey("email")) {
            page.append("<div class=\"error\">Invalid login or password</div>");
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("email") && !e.getKey().equals("pass")) {
                page.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"")
                        .append(e.getValue().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\">");
            }
        }
        page.append("<input name=\"email\"><input name=\"pass\" type=\"password\"><button type=\"submit\">Log in</button></form></body></html>");
        send(ex, 200, "text/html", page);
    }
}
