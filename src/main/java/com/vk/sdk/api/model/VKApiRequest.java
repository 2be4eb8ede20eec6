/*
 * Holds one friend request, keeping the raw JSON in fields and leaving the public fields to
 * ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A friend request {user_id, message, mutual}.
 */
public class VKApiRequest extends VKApiModel {
    public int user_id;
    public String message;

    @Override
    public VKApiRequest parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
