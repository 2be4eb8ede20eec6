/*
 * Holds a conversation's messages, their authors as users and communities, and the conversation
 * itself. parse keeps the JSON and leaves all four fields to ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Messages of a conversation with their authors (execute.getMessagesWithProfiles).
 */
public class VKApiMessagesWithProfiles extends VKApiModel {
    public VKMessagesArray messages;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;
    public com.vk.sdk.api.model.conversation.VKApiConversation conversation;

    @Override
    public VKApiMessagesWithProfiles parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
