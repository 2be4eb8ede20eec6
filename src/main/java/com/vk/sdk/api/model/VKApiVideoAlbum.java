/*
 * Holds a video album with its count, update time and cover images; parse rebuilds the covers from
 * the "image" array after ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A video album.
 */
public class VKApiVideoAlbum extends VKApiModel implements Identifiable {
    public int id;
    public int owner_id;
    public String title;
    public int count;
    public long updated_time;
    /** The cover images ("image"). */
    public VKPhotoSizes photo;

    @Override
    public VKApiVideoAlbum parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // Replaced on every parse, so photo is not null after parse even when the album has no
        // "image".
        photo = new VKPhotoSizes();
        photo.fill(from.optJSONArray("image"), VKApiPhotoSize.class);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
