/*
 * Parses a link attachment: its url, texts, images and nested photo. getTitle falls back to name,
 * and toAttachmentString is the url itself.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A link attachment.
 */
public class VKApiLink extends VKAttachments.VKApiAttachment {
    public int id;
    public String url;
    public String title;
    /** A community's link has a name instead of a title. */
    public String name;
    public String caption;
    public String description;
    public String photo_50;
    public String photo_100;
    public String image_src;
    public VKApiPhoto photo;

    @Override
    public VKApiLink parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    public String getTitle() {
        // Example: a community link with title null and name "Shop" returns "Shop". The result is
        // null when both are missing.
        return title != null ? title : name;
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
