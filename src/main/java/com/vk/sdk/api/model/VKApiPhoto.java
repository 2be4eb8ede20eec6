package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A photo.
 */
public class VKApiPhoto extends VKAttachments.VKDrawableAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public int album_id;
    public int user_id;
    public String text;
    public long date;
    public int width;
    public int height;
    public VKPhotoSizes sizes;
    /** Local file or uri of a photo being uploaded; set by the app. */
    public String photo_local;
    public int upload_progress;
    public boolean edited;

    @Override
    public VKApiPhoto parse(JSONObject from) {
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
        return "photo";
    }

    @Override
    public String toAttachmentString() {
        return attachmentString();
    }

    @Override
    public String getBestPhotoUrl() {
        return sizes == null || sizes.isEmpty() ? photo_local : sizes.get(sizes.size() - 1).url;
    }
}
