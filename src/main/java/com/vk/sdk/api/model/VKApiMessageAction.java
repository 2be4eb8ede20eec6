package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * The service action of a message (chat_create, chat_invite_user, ...).
 */
public class VKApiMessageAction extends VKApiModel {
    public String type;
    public int member_id;
    public String text;
    /** The text of the message the action refers to (a pinned one). */
    public String message;
    public String email;

    @Override
    public VKApiMessageAction parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
