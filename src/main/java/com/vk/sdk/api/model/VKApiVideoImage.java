/*
 * Holds one preview image of a video, a url with its width and height, filled by
 * ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * One preview image of a video: {url, width, height}.
 */
public class VKApiVideoImage extends VKApiModel {
    public String url;
    public int width;
    public int height;

    @Override
    public VKApiVideoImage parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
    /**
     * Parses at once, the same as new VKApiVideoImage().parse(from).
     */
    public VKApiVideoImage(JSONObject from) {
        parse(from);
    }

    public VKApiVideoImage() {
    }
}
