/*
 * Holds a page of comments together with the users and communities who wrote them. parse keeps the
 * JSON and leaves every field to ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Comments with their authors (extended=1).
 */
public class VKApiCommentsExtended extends VKApiModel {
    public int count;
    public int current_level_count;
    public VKCommentArray items;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;

    @Override
    public VKApiCommentsExtended parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
