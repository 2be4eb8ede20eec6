/*
 * Performs blocking HTTP GET requests. ThreadDispatcher only builds and holds one Client from a
 * thread policy and an executor config, and Client.get does the work on whatever thread calls it.
 * Each request tags the thread's network traffic with the policy's stats tag, applies the config's
 * connect and read timeouts, and copies the headers onto the connection. It then reads the whole
 * body into memory and clears the tag again. Failures are logged and come back as a response whose
 * code was never set.
 */
package app.ui;

import android.net.TrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.util.AppLog;
import kl.ExecutorConfig;
import kl.ThreadPolicy;

/** The Vigo SDK's HTTP client: GET requests run on the calling thread, under the given policy and timeouts. */
public class ThreadDispatcher {
    public final Client client;

    public ThreadDispatcher(ThreadPolicy policy, ExecutorConfig config) {
        client = new Client(policy, config);
    }

    public static class Client {
        private final ThreadPolicy policy;
        private final ExecutorConfig config;

        Client(ThreadPolicy policy, ExecutorConfig config) {
            this.policy = policy;
            this.config = config;
        }

        /** Sends a GET with the given headers; the answer's code stays -1 when the server was not reached. */
        public HttpResponse get(String url, Map<String, String> headers) {
            HttpResponse response = new HttpResponse();
            HttpURLConnection connection = null;
            // Tagging before the try lets the finally clear the tag on every path, so a pooled
            // thread does not go on counting later traffic under this tag.
            TrafficStats.setThreadStatsTag(policy.statsTag);
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(config.connectTimeoutMillis);
                connection.setReadTimeout(config.readTimeoutMillis);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // getResponseCode sends the request and waits for the status; a connect or read
                // timeout arrives here as an IOException.
                int code = connection.getResponseCode();
                // Codes of 400 and up carry their body on the error stream, which can be null when
                // there is none, hence the null check below.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        body.write(chunk, 0, n);
                    }
                    in.close();
                }
                response.setBody(body.toByteArray());
                // The code is set only after the body was read, so an IOException while reading
                // leaves the code unset even though the server answered.
                response.setCode(code);
            } catch (IOException e) {
                AppLog.warn("ThreadDispatcher", "GET " + url + " failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                TrafficStats.clearThreadStatsTag();
            }
            return response;
        }
    }
}
