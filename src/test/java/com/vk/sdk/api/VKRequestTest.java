/*
 * Runs VKRequest objects built by VKApi against a local HttpServer that records each request's
 * path and form fields and replies with the JSON answer the test set. Setup points the SDK at that
 * server through the vk.api.url system property, initializes it and saves a token for user 7.
 * Teardown stops the server and clears the property, so no test sees another's URL. The two
 * parsing tests run the operation on the test thread and read parsedModel. The captcha test
 * executes with a listener and waits on a latch for onError.
 */
package com.vk.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.httpClient.VKJsonOperation;
import com.vk.sdk.api.httpClient.VKModelOperation;
import com.vk.sdk.api.model.VKApiNews;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPost;
import com.vk.sdk.api.model.VKUsersArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VKRequestTest {
    private HttpServer server;
    /**
     * Must be set before a request runs: the handler reads it on the server's thread, and getBytes
     * on null would throw there.
     */
    private String answer;
    private String path;
    /**
     * Filled by every request of a test and never cleared. JUnit makes a new test instance per
     * test method, so each test gets an empty map.
     */
    private final Map<String, String> form = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the URL below reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body is split into form pairs and URL-decoded; the limit of 2 keeps any '='
            // inside a value.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The URL ends in "/method/", so the server sees paths such as "/method/wall.getById".
        System.setProperty("vk.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/method/");
        VKSdk.initialize(RuntimeEnvironment.getApplication(), 1, "7");
        VKSdk.saveTokenToSharedPreferences(VKAccessToken.createToken("token-of-7", "7"));
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("vk.api.url");
    }

    private Object run(VKRequest request) {
        // The error and parsedModel are read right after start(null), so the test relies on the
        // operation finishing on this thread before start returns.
        VKJsonOperation operation = request.getOperation(false);
        operation.start(null);
        assertNull(operation.getError());
        // The cast holds for both callers, whose requests parse into a model.
        return ((VKModelOperation) operation).parsedModel;
    }

    @Test
    public void postsAreParsedFromTheObjectInResponse() {
        // The post has a photo with sizes m and x and an attachment of a type the model does not
        // know. The test expects x as the best URL and only the photo kept in attachments.
        answer = "{\"response\":{\"items\":[{\"id\":5,\"owner_id\":-20,\"from_id\":-20,\"date\":1600000000,"
                + "\"text\":\"Hi [id1|Pavel]\",\"likes\":{\"count\":3,\"user_likes\":1},"
                + "\"attachments\":[{\"type\":\"photo\",\"photo\":{\"id\":9,\"owner_id\":-20,\"access_key\":\"k\","
                + "\"sizes\":[{\"type\":\"m\",\"url\":\"http://p/m.jpg\"},{\"type\":\"x\",\"url\":\"http://p/x.jpg\"}]}},"
                + "{\"type\":\"unknown_kind\",\"unknown_kind\":{}}]}],"
                + "\"profiles\":[],\"groups\":[{\"id\":20,\"name\":\"Club\",\"is_closed\":0}]}}";

        VKApiNews news = (VKApiNews) run(VKApi.wall().getPostsById(VKParameters.from("posts", "-20_5", "extended", true)));

        assertEquals("/method/wall.getById", path);
        assertEquals("-20_5", form.get("posts"));
        // The SDK sends true as "1" and adds v and access_token itself; the caller passed neither.
        assertEquals("1", form.get("extended"));
        assertEquals("5.131", form.get("v"));
        assertEquals("token-of-7", form.get("access_token"));
        VKApiPost post = news.items.get(0);
        assertEquals("-20_5", post.getStringId());
        // Mention markup such as [id1|Pavel] is reduced to its label in text_unwrap.
        assertEquals("Hi Pavel", post.text_unwrap);
        assertTrue(post.user_likes);
        assertEquals(1, post.attachments.size());
        VKApiPhoto photo = (VKApiPhoto) post.attachments.get(0);
        // The attachment string joins type, owner, id and access_key: "photo", -20, 9 and "k".
        assertEquals("photo-20_9_k", photo.toAttachmentString());
        assertEquals("http://p/x.jpg", photo.getBestPhotoUrl());
        assertEquals("Club", news.groups.get(0).name);
    }

    @Test
    public void anArrayResponseFillsAList() {
        answer = "{\"response\":[{\"id\":1,\"first_name\":\"Pavel\",\"last_name\":\"Durov\",\"online\":1,"
                + "\"last_seen\":{\"time\":1600000000,\"platform\":7}},{\"id\":2,\"first_name\":\"A\",\"last_name\":\"B\"}]}";

        VKUsersArray users = (VKUsersArray) run(VKApi.users().get(VKParameters.from("user_ids", "1,2")));

        assertEquals("/method/users.get", path);
        // count matches the two array entries. getById(1) finds Pavel, whose last_seen.platform 7
        // lands in platform, and online 1 becomes true.
        assertEquals(2, users.count);
        assertEquals("Pavel Durov", users.getById(1).full_name);
        assertEquals(7, users.getById(1).platform);
        assertTrue(users.getById(1).online);
    }

    @Test
    public void aCaptchaErrorReachesTheListener() throws Exception {
        answer = "{\"error\":{\"error_code\":14,\"error_msg\":\"Captcha needed\",\"captcha_sid\":\"548\","
                + "\"captcha_img\":\"https://api.vk.com/captcha.php?sid=548\"}}";
        // The one-element array and the latch hand the listener's error back to the test method.
        final VKError[] error = new VKError[1];
        final CountDownLatch done = new CountDownLatch(1);
        VKRequest request = VKApi.wall().post(VKParameters.from("message", "text"));
        // The request is given two attempts; the assertions only need onError to receive the
        // captcha error in the end.
        request.attempts = 2;

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError e) {
                error[0] = e;
                done.countDown();
            }
        });

        // await returns false after 10 seconds without a callback, so the test fails instead of
        // hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("/method/wall.post", path);
        assertEquals(14, error[0].errorCode);
        assertEquals("548", error[0].captchaSid);
        assertEquals("https://api.vk.com/captcha.php?sid=548", error[0].captchaImg);
    }
}
