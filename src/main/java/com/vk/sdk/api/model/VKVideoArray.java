package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Videos.
 */
public class VKVideoArray extends VKList<VKApiVideo> {
    /** Words whose videos the app hides (execute.videosSearch). */
    public String[] words;
    /** Set by the app for the video screen's loading state. */
    public int status;

    @Override
    public VKApiModel parse(JSONObject response) {
        fill(response, VKApiVideo.class);
        words = ParseUtils.parseStringArray(response.optJSONArray("words"));
        return this;
    }
}
