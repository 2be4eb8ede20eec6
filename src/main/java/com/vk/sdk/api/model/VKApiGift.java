/*
 * Parses a gift attachment with its id and thumbnail urls at three sizes. getType names the
 * attachment kind "gift".
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A gift attachment.
 */
public class VKApiGift extends VKAttachments.VKApiAttachment {
    public int id;
    public String thumb_48;
    public String thumb_96;
    public String thumb_256;

    @Override
    public VKApiGift parse(JSONObject from) {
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
        return "gift";
    }
}
