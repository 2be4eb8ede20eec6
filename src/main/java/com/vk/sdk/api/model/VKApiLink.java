package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A link attachment.
 */
public class VKApiLink extends VKAttachments.VKApiAttachment {
    public int id;
    public String url;
    public String title;
    public String caption;
    public String description;
    public VKApiPhoto photo;

    @Override
    public VKApiLink parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "link";
    }

    @Override
    public String toAttachmentString() {
        return url;
    }
}
