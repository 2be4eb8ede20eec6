package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Communities.
 */
public class VKApiCommunityArray extends VKList<VKApiCommunityFull> {
    /** Words whose communities the app hides (execute.groupsSearch). */
    public String[] words;

    @Override
    public VKApiModel parse(JSONObject response) {
        fill(response, VKApiCommunityFull.class);
        words = ParseUtils.parseStringArray(response.optJSONArray("words"));
        return this;
    }
}
