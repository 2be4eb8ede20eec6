package com.welvevik.vkfree.ui.adapter;

import com.vk.sdk.api.model.VKApiCommunityFull;

import json.Exposed;

public class TopicAuthorHolder extends AuthorHolder {

    @Exposed
    public boolean canCreateTopic;

    public TopicAuthorHolder(VKApiCommunityFull group) {
        super(group);
        canCreateTopic = group.can_create_topic;
    }
}
