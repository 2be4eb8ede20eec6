/*
 * Parsed user subscriptions with users and groups. parse keeps the raw JSON in fields, passes it
 * to ParseUtils.fillFields and returns this.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * What a user follows (execute.getUserSubscriptions).
 */
public class VKSubscriptions extends VKApiModel {
    public VKUsersArray users;
    public VKApiCommunityArray groups;

    @Override
    public VKSubscriptions parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
