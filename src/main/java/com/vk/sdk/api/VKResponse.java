package com.vk.sdk.api;

import com.vk.sdk.api.model.VKApiModel;

import org.json.JSONObject;

/**
 * Answer to a request run with a listener: the root JSON and the model parsed from its "response".
 */
public class VKResponse {
    public VKRequest request;
    public JSONObject json;
    public String responseString;
    public VKApiModel parsedModel;
}
