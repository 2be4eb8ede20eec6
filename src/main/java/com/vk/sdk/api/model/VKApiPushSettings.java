/*
 * Holds the account's push settings: a global disabled flag, the time it lasts until, and
 * per-conversation settings, all filled by ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Push settings of the account (execute.getInfo push_settings).
 */
public class VKApiPushSettings extends VKApiModel {
    public boolean disabled;
    public long disabled_until;
    public VKList<com.vk.sdk.api.model.conversation.VKApiConversationPushSettings> conversations;

    @Override
    public VKApiPushSettings parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
