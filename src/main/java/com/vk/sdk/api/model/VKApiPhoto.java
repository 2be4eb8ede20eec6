/*
 * Parses a photo attachment. parse fills the plain fields, builds src from the "sizes" array,
 * derives photo_604 from it and reads likes from the nested object. getDrawables and
 * getBestPhotoUrl serve the sizes, falling back to the local upload path.
 */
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
    /** The sizes ("sizes" in VK's JSON). */
    public VKPhotoSizes src;
    public String photo_604;
    public int likes;
    public boolean user_likes;
    public boolean can_comment;
    /** Local file or uri of a photo being uploaded; set by the app. */
    public String photo_local;
    public int upload_progress;
    public boolean edited;

    @Override
    public VKApiPhoto parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // src is set to a new list before it is filled, which replaces anything fillFields put
        // there.
        src = new VKPhotoSizes();
        src.fill(from.optJSONArray("sizes"), VKApiPhotoSize.class);
        // photo_604 is derived from the sizes using type 'x', so it depends on src being filled
        // first.
        photo_604 = src.getImageUrlByTypeEqualOrLowerThan('x');
        JSONObject likesJson = from.optJSONObject("likes");
        if (likesJson != null) {
            // likes arrives as an object {count, user_likes}, so the count and flag are read by
            // hand.
            likes = likesJson.optInt("count");
            user_likes = ParseUtils.parseBoolean(likesJson, "user_likes");
        }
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
    public VKPhotoSizes getDrawables() {
        return src;
    }

    @Override
    public String getBestPhotoUrl() {
        String url = src == null ? null : src.getImageUrlByTypeEqualOrLowerThan('w');
        // When src yields no url, as for a photo still being uploaded, the local file or uri is
        // returned instead. That value may itself be null.
        return url != null ? url : photo_local;
    }
}
