package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A sticker.
 */
public class VKApiSticker extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public int product_id;
    public int sticker_id;

    @Override
    public VKApiSticker parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        id = sticker_id;
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "sticker";
    }

    @Override
    public String toAttachmentString() {
        return attachmentString();
    }
}
