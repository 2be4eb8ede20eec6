/*
 * Reads the likes of an object from JSON: the count by optInt, 0 when absent, and the three flags
 * through ParseUtils.parseBoolean.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Likes of an object {count, user_likes, can_like, can_publish}.
 */
public class VKLikes extends VKApiModel {
    public int count;
    public boolean user_likes;
    public boolean can_like;
    public boolean can_publish;

    @Override
    public VKLikes parse(JSONObject from) {
        fields = from;
        count = from.optInt("count");
        user_likes = ParseUtils.parseBoolean(from, "user_likes");
        can_like = ParseUtils.parseBoolean(from, "can_like");
        can_publish = ParseUtils.parseBoolean(from, "can_publish");
        return this;
    }
}
