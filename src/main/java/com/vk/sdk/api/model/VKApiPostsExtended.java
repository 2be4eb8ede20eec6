package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Wall posts with their owners and the wall's extras (execute.getWallPosts).
 */
public class VKApiPostsExtended extends VKApiModel {
    public int count;
    public VKPostArray items;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;
    public VKMarketArray markets;
    /** Words whose posts the app hides. */
    public String[] words;
    public int suggests;
    public int postponed;

    @Override
    public VKApiPostsExtended parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
