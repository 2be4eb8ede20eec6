/*
 * Pairs a list of friend requests with the users who sent them, both read from one JSON object by
 * ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Friend requests with the requesting users (execute.getRequestsWithProfilesNew).
 */
public class VKApiRequestsWithProfiles extends VKApiModel {
    public VKList<VKApiRequest> requests;
    public VKUsersArray profiles;

    @Override
    public VKApiRequestsWithProfiles parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
