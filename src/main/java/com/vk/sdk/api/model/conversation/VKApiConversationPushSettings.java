/*
 * Push settings of one conversation with peer_id, sound and disabled_until. parse stores the raw
 * JSON in fields, calls ParseUtils.fillFields and returns this.
 */
package com.vk.sdk.api.model.conversation;

import com.vk.sdk.api.model.*;

import org.json.JSONObject;

/**
 * Push settings of one conversation {peer_id, sound, disabled_until}.
 */
public class VKApiConversationPushSettings extends VKApiModel {
    public int peer_id;
    public int sound;
    public long disabled_until;

    @Override
    public VKApiConversationPushSettings parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
