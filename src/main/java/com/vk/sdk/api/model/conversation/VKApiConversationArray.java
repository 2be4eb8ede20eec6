/*
 * List of conversations. The JSONArray constructor fills it with VKApiConversation items, and the
 * no-argument one leaves it empty.
 */
package com.vk.sdk.api.model.conversation;

import com.vk.sdk.api.model.VKList;

import org.json.JSONArray;

/**
 * Conversations.
 */
public class VKApiConversationArray extends VKList<VKApiConversation> {

    public VKApiConversationArray() {
    }

    public VKApiConversationArray(JSONArray items) {
        fill(items, VKApiConversation.class);
    }
}
