package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * The "profiles" and "groups" of an extended answer.
 */
public class VKApiProfiles extends VKApiModel {
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;

    @Override
    public VKApiProfiles parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
