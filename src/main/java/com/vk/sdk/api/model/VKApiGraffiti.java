/*
 * Parses a graffiti attachment with its owner, access key, image url and size. getType reports
 * "graffiti", and toAttachmentString builds the reference through the base attachmentString.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A graffiti.
 */
public class VKApiGraffiti extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public String url;
    public int width;
    public int height;

    @Override
    public VKApiGraffiti parse(JSONObject from) {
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
        return "graffiti";
    }

    @Override
    public String toAttachmentString() {
        return attachmentString();
    }
}
