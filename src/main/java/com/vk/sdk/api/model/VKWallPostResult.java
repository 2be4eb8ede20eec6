/*
 * Result of a wall post holding post_id. parse stores the raw JSON in fields, calls
 * ParseUtils.fillFields and returns this.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * The answer of wall.post.
 */
public class VKWallPostResult extends VKApiModel {
    public int post_id;

    @Override
    public VKWallPostResult parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
