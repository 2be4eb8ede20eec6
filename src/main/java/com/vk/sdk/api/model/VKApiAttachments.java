package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Attachments of a conversation (messages.getHistoryAttachments).
 */
public class VKApiAttachments extends VKApiModel {
    public VKHistoryAttachmentsArray items;
    public String next_from;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;

    @Override
    public VKApiAttachments parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
