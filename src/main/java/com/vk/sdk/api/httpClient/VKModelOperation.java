package com.vk.sdk.api.httpClient;

import com.vk.sdk.api.model.VKApiModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON operation that parses the answer's "response" into a model. The model gets the object inside
 * "response"; a response that is an array is given as {"count": n, "items": [...]}.
 */
public class VKModelOperation extends VKJsonOperation {
    private final Class<? extends VKApiModel> modelClass;
    public VKApiModel parsedModel;

    public VKModelOperation(VKHttpClient.VKHTTPRequest request, Class<? extends VKApiModel> modelClass) {
        super(request);
        this.modelClass = modelClass;
    }

    @Override
    protected void onJson(JSONObject json) throws JSONException {
        Object response = json.opt("response");
        if (response instanceof JSONArray) {
            response = new JSONObject().put("count", ((JSONArray) response).length()).put("items", response);
        }
        if (!(response instanceof JSONObject)) {
            return;
        }
        try {
            parsedModel = modelClass.newInstance().parse((JSONObject) response);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(modelClass.getName(), e);
        }
    }
}
