package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A community with the extra fields (groups.getById fields=..., execute.getCommunityProfile).
 */
public class VKApiCommunityFull extends VKApiCommunity {
    public String description;
    public String status;
    public int members_count;
    public boolean can_post;
    public boolean can_message;
    public boolean can_upload_doc;
    public boolean can_upload_video;
    public boolean can_create_topic;
    public boolean can_suggest;
    public boolean is_messages_blocked;
    public boolean is_favorite;
    public int is_request;
    public int invited_by;
    public String type_str;
    public String site;
    public VKApiCity city;
    public VKApiCountry country;

    @Override
    public VKApiCommunityFull parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        type_str = type;
        return this;
    }
}
