/*
 * Holds fave.get's extended answer: fillFields sets count and fills the items, profiles and groups
 * lists, each list supplying its own item class.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Bookmarks with their owners (fave.get extended=1).
 */
public class VKApiBookmarksExtended extends VKApiModel {
    public int count;
    public VKBookmarksArray items;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;

    @Override
    public VKApiBookmarksExtended parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
