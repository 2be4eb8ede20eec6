package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A video with its comments and who liked it (execute.getCommentsWithLikesNew type=video).
 */
public class VKApiVideoCommentsWithLikes extends VKApiModel {
    public VKApiVideo item;
    public VKUsersArray liked_users;
    public VKApiUserFull owner_user;
    public VKApiCommunityFull owner_group;
    public VKApiCommentsExtended comments;

    @Override
    public VKApiVideoCommentsWithLikes parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
