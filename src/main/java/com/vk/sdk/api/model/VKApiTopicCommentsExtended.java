package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Comments of a board topic with their authors (execute.getTopicCommentsWithProfile).
 */
public class VKApiTopicCommentsExtended extends VKApiCommentsExtended {
    public VKApiTopic topic;

    @Override
    public VKApiTopicCommentsExtended parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
