package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A post (as news: items, profiles, groups) with its comments and who liked it (execute.getCommentsWithLikesNew type=post).
 */
public class VKApiPostCommentsWithLikes extends VKApiModel {
    public VKApiNews item;
    public VKUsersArray liked_users;
    public VKApiUserFull owner_user;
    public VKApiCommunityFull owner_group;
    public VKApiCommentsExtended comments;

    @Override
    public VKApiPostCommentsWithLikes parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
