package com.vk.sdk.api.httpClient;

import com.vk.sdk.api.VKError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * One HTTP exchange whose answer is a JSON object; keeps its time and size for the stats (Vigo).
 */
public class VKJsonOperation {
    private final VKHttpClient.VKHTTPRequest request;
    private VKError error;
    private String responseString;
    private JSONObject responseJson;
    private long operationTime;
    private long contentLength;

    public VKJsonOperation(VKHttpClient.VKHTTPRequest request) {
        this.request = request;
    }

    /** Runs on the executor, or in the calling thread when it is null. */
    public void start(Executor executor) {
        if (executor != null) {
            executor.execute(this::run);
        } else {
            run();
        }
    }

    private void run() {
        long started = System.currentTimeMillis();
        try {
            byte[] body = VKHttpClient.execute(request);
            contentLength = body.length;
            responseString = new String(body, StandardCharsets.UTF_8);
            responseJson = new JSONObject(responseString);
            onJson(responseJson);
        } catch (IOException e) {
            error = new VKError(VKError.VK_REQUEST_HTTP_FAILED);
            error.errorReason = e.toString();
        } catch (JSONException e) {
            error = new VKError(VKError.VK_JSON_FAILED);
            error.errorReason = e.toString();
        }
        operationTime = System.currentTimeMillis() - started;
    }

    /** Called with the answer once it is read. */
    protected void onJson(JSONObject json) throws JSONException {
    }

    public VKError getError() {
        return error;
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    public String getResponseString() {
        return responseString;
    }

    public long getVigoOperationTime() {
        return operationTime;
    }

    public long getVigoContentLength() {
        return contentLength;
    }

    public String getVigoHost() {
        return request.methodUrl.getHost();
    }

    /** True for an upload (the request carried a file). */
    public boolean hasVigoEntity() {
        return request.file != null;
    }
}
