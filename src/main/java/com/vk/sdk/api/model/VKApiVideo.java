/*
 * Reads a video from JSON and exposes it as a drawable attachment. After ParseUtils.fillFields,
 * parse rebuilds the preview sizes from "image", takes the links by quality from "files", takes
 * the count and the user flag from the "likes" object, and sets is_live from live. getDrawables
 * and getBestPhotoUrl serve those preview sizes, and canBePlayed tests the player and the file
 * links.
 */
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
    public boolean is_in_my_video;
    public boolean can_comment;
    public int likes;
    public boolean user_likes;
    public int comments;
    /** 1 for a live stream ("live") */
    public int is_live;
    /** The preview images ("image" in VK's JSON). */
    public VKPhotoSizes photo;
    /** Files of "files": direct links by quality, or an external link. */
    public String mp4_240;
    public String mp4_360;
    public String mp4_480;
    public String mp4_720;
    public String mp4_1080;
    public String external;

    @Override
    public VKApiVideo parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // A new VKPhotoSizes is made on every parse, so photo is not null after parse even when
        // "image" is missing.
        photo = new VKPhotoSizes();
        photo.fill(from.optJSONArray("image"), VKApiPhotoSize.class);
        JSONObject files = from.optJSONObject("files");
        if (files != null) {
            // The null default keeps a missing quality null rather than an empty string, and
            // canBePlayed relies on that.
            mp4_240 = files.optString("mp4_240", null);
            mp4_360 = files.optString("mp4_360", null);
            mp4_480 = files.optString("mp4_480", null);
            mp4_720 = files.optString("mp4_720", null);
            mp4_1080 = files.optString("mp4_1080", null);
            external = files.optString("external", null);
        }
        // Read by hand because likes comes as an object; when it is absent, likes and user_likes
        // keep their earlier values.
        JSONObject likesJson = from.optJSONObject("likes");
        if (likesJson != null) {
            likes = likesJson.optInt("count");
            user_likes = ParseUtils.parseBoolean(likesJson, "user_likes");
        }
        // Mirrors the boolean live as 1 or 0, so any is_live value read from JSON is replaced on
        // every parse.
        is_live = live ? 1 : 0;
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
    public VKPhotoSizes getDrawables() {
        return photo;
    }

    @Override
    public String getBestPhotoUrl() {
        // Null when there are no preview sizes; otherwise the lookup asks for the type letter 'w'
        // or the nearest lower type.
        return photo == null ? null : photo.getImageUrlByTypeEqualOrLowerThan('w');
    }

    /**
     * True when any link is present; for example a video with only mp4_360 set can be played, and
     * one with no player and no files cannot.
     */
    public boolean canBePlayed() {
        return player != null || mp4_240 != null || mp4_360 != null || mp4_480 != null || mp4_720 != null
                || mp4_1080 != null || external != null;
    }
}
