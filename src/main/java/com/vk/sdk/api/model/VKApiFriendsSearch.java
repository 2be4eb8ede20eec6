/*
 * Holds the users found by a friends search together with their profiles. parse keeps the JSON and
 * lets ParseUtils.fillFields set both user arrays.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Found users (execute.searchFriendsSex): search{count, items} and profiles.
 */
public class VKApiFriendsSearch extends VKApiModel {
    public VKUsersArray search;
    public VKUsersArray profiles;

    @Override
    public VKApiFriendsSearch parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
