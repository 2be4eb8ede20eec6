/*
 * Extends the community author record with whether the user can create topics, read from the
 * community object; Gson serializes the extra field, but the inherited Parcel methods neither
 * write nor read it.
 */
package com.welvevik.vkfree.ui.adapter;

import com.vk.sdk.api.model.VKApiCommunityFull;

import com.google.gson.annotations.Expose;

public class TopicAuthorHolder extends AuthorHolder {

    @Expose
    public boolean canCreateTopic;

    public TopicAuthorHolder(VKApiCommunityFull group) {
        super(group);
        canCreateTopic = group.can_create_topic;
    }
}
