/*
 * Holds the stories of one owner as a type and a list of stories, read by ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * The stories of one owner in stories.get: {type, stories[]}.
 */
public class VKApiStoriesBlock extends VKApiModel {
    public String type;
    public VKStoriesArray stories;

    @Override
    public VKApiStoriesBlock parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
    /**
     * Parses at once, the same as calling new VKApiStoriesBlock().parse(from).
     */
    public VKApiStoriesBlock(JSONObject from) {
        parse(from);
    }

    public VKApiStoriesBlock() {
    }
}
