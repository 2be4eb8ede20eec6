/*
 * Parses a document attachment from JSON. getType and toAttachmentString identify it as a doc
 * attachment. isGif, isImage and isAudioMessage classify it by type, extension or preview.
 * getDrawables and getBestPhotoUrl take their images from the preview.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A document; gifs, images and voice messages carry a preview.
 */
public class VKApiDocument extends VKAttachments.VKDrawableAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public String title;
    public long size;
    public String ext;
    public String url;
    public long date;
    /** 1 text, 2 archive, 3 gif, 4 image, 5 audio, 6 video, 7 e-book, 8 unknown */
    public int type;
    /**
     * Starts non-null so a document without a preview still answers the preview checks; parse may
     * replace it.
     */
    public VKApiPreview preview = new VKApiPreview();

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

    public boolean isGif() {
        // A gif is recognised either by type 3 or by its extension alone, in any case. For
        // example, ext "GIF" with type 8 still counts.
        return type == 3 || "gif".equalsIgnoreCase(ext);
    }

    public boolean isImage() {
        return type == 4;
    }

    public boolean isAudioMessage() {
        return preview != null && preview.audioMessage != null;
    }

    @Override
    public VKPhotoSizes getDrawables() {
        // Returns an empty size list instead of null, so getBestPhotoUrl can always call into it.
        return preview != null && preview.photo != null ? preview.photo : new VKPhotoSizes();
    }

    @Override
    public String getBestPhotoUrl() {
        return getDrawables().getImageUrlByTypeEqualOrLowerThan('w');
    }
}
