/*
 * Reads a sticker attachment and picks image urls by width. parse fills the fields, then copies
 * sticker_id into id, so getId and the attachment string use the sticker id. The two getters share
 * largestBelow, one over the plain images and one over the images with background.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A sticker with its images (square, by width), plain and on a background.
 */
public class VKApiSticker extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public int product_id;
    public int sticker_id;
    public boolean is_allowed;
    public VKPhotoSizes images;
    public VKPhotoSizes images_with_background;

    @Override
    public VKApiSticker parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // Must stay after fillFields, which sets sticker_id; when the JSON has no sticker_id, id
        // becomes 0.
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

    public String getLargestImageBelow(int size) {
        return largestBelow(images, size);
    }

    public String getLargestImageWithBackgroundBelow(int size) {
        return largestBelow(images_with_background, size);
    }

    /**
     * Keeps the widest image not wider than size; among equal widths the first one wins. For
     * widths 64, 128 and 256 and size 200 it returns the 128 url; for size 32 it returns null.
     * Null sizes also give null.
     */
    private static String largestBelow(VKPhotoSizes sizes, int size) {
        VKApiPhotoSize best = null;
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            VKApiPhotoSize image = sizes.get(i);
            if (image.width <= size && (best == null || image.width > best.width)) {
                best = image;
            }
        }
        return best != null ? best.url : null;
    }
}
