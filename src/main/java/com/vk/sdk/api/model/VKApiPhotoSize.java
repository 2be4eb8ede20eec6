package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * One size of a photo: {type, url, width, height} (video and sticker images have no type).
 */
public class VKApiPhotoSize extends VKApiModel {
    public String type;
    public String url;
    /** The same as url. */
    public String src;
    public int width;
    public int height;

    @Override
    public VKApiPhotoSize parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        src = url;
        return this;
    }
}
