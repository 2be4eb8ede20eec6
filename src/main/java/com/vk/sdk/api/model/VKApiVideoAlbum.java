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

    @Override
    public VKApiVideoAlbum parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
