package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Posts with their owners: newsfeed.get, wall.getById, wall.search.
 */
public class VKApiNews extends VKApiModel {
    /** Words whose posts the app hides (execute.newsfeedSearch). */
    public String[] words;
    public VKPostArray items;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;
    public String next_from;
    public int count;

    @Override
    public VKApiNews parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
