package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A document.
 */
public class VKApiDocument extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public String title;
    public long size;
    public String ext;
    public String url;
    public long date;
    public int type;

    @Override
    public VKApiDocument parse(JSONObject from) {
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
        return "doc";
    }

    @Override
    public String toAttachmentString() {
        return attachmentString();
    }
}
