package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A video.
 */
public class VKApiVideo extends VKAttachments.VKDrawableAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public String title;
    public String description;
    public int duration;
    public long date;
    public int views;
    public String player;
    public String platform;
    public int user_id;
    public boolean is_favorite;
    public boolean live;
    public boolean converting;
    public boolean can_add;

    @Override
    public VKApiVideo parse(JSONObject from) {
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
        return "video";
    }

    @Override
    public String toAttachmentString() {
        return attachmentString();
    }

    @Override
    public String getBestPhotoUrl() {
        org.json.JSONArray images = fields == null ? null : fields.optJSONArray("image");
        return images == null || images.length() == 0 ? null : images.optJSONObject(images.length() - 1).optString("url", null);
    }
}
