package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.httpClient.VKHttpClient;
import com.vk.sdk.api.httpClient.VKJsonOperation;
import com.vk.sdk.api.httpClient.VKModelOperation;
import com.vk.sdk.api.model.VKApiModel;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A call of one VK API method: run synchronously through {@link #getOperation(boolean)} or in the
 * background with {@link #executeWithListener(VKRequestListener)}.
 */
public class VKRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "vk-request");
        thread.setDaemon(true);
        return thread;
    });

    public final String methodName;
    /** How many times executeWithListener tries before it reports the error. */
    public int attempts = 1;
    private final VKParameters parameters = new VKParameters();
    private final Class<? extends VKApiModel> modelClass;
    private VKJsonOperation operation;

    public VKRequest(String methodName, VKParameters parameters, Class<? extends VKApiModel> modelClass) {
        this.methodName = methodName;
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        this.modelClass = modelClass;
    }

    public VKRequest(String methodName, VKParameters parameters) {
        this(methodName, parameters, null);
    }

    public void addExtraParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /** The parameters as sent: the request's own, the API version and the current account's token. */
    public VKParameters getPreparedParameters() {
        VKParameters prepared = new VKParameters();
        prepared.putAll(parameters);
        prepared.put("v", VKSdk.getApiVersion());
        VKAccessToken token = VKAccessToken.currentToken();
        if (token != null) {
            prepared.put("access_token", token.accessToken);
        }
        return prepared;
    }

    /**
     * @param reuse true to return the operation built before, if any
     * @return a {@link VKModelOperation} when the request has a model class
     */
    public VKJsonOperation getOperation(boolean reuse) {
        if (!reuse || operation == null) {
            VKHttpClient.VKHTTPRequest request = VKHttpClient.requestWithVkRequest(this);
            operation = modelClass != null ? new VKModelOperation(request, modelClass) : new VKJsonOperation(request);
        }
        return operation;
    }

    /** Runs the request in this thread; the error is VK's answer or the transport's. */
    protected VKResponse perform() throws VKError {
        VKJsonOperation op = getOperation(false);
        op.start(null);
        return toResponse(op);
    }

    protected VKResponse toResponse(VKJsonOperation op) throws VKError {
        operation = op;
        if (op.getError() != null) {
            throw op.getError();
        }
        JSONObject json = op.getResponseJson();
        if (json.has("error")) {
            throw new VKError(json);
        }
        VKResponse response = new VKResponse();
        response.request = this;
        response.json = json;
        response.responseString = op.getResponseString();
        if (op instanceof VKModelOperation) {
            response.parsedModel = ((VKModelOperation) op).parsedModel;
        }
        return response;
    }

    /** Runs the request in the background, trying up to {@link #attempts} times; the listener is called there. */
    public void executeWithListener(final VKRequestListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 1; ; attempt++) {
                    try {
                        VKResponse response = perform();
                        listener.onComplete(response);
                        listener.onPostComplete(operation);
                        return;
                    } catch (VKError error) {
                        error.request = VKRequest.this;
                        if (attempt >= attempts) {
                            listener.onError(error);
                            return;
                        }
                        listener.attemptFailed(VKRequest.this, attempt, attempts);
                    }
                }
            }
        });
    }

    public enum VKProgressType {
        Download, Upload
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }

        /** After onComplete, with the operation that brought the answer. */
        public void onPostComplete(VKJsonOperation operation) {
        }
    }
}
