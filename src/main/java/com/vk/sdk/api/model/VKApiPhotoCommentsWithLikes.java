package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A photo with its comments and who liked it (execute.getCommentsWithLikesNew type=photo).
 */
public class VKApiPhotoCommentsWithLikes extends VKApiModel {
    public VKApiPhoto item;
    public VKUsersArray liked_users;
    public VKApiUserFull owner_user;
    public VKApiCommunityFull owner_group;
    public VKApiCommentsExtended comments;

    @Override
    public VKApiPhotoCommentsWithLikes parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
