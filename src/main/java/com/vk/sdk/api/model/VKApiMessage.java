package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A message (v5.80+ shape: peer_id, from_id, text).
 */
public class VKApiMessage extends VKApiModel implements Identifiable {
    public int id;
    public long date;
    public long update_time;
    public int peer_id;
    public int from_id;
    public boolean out;
    public String text;
    public String text_unwrap;
    public int random_id;
    public boolean important;
    public VKApiMessageAction action;
    public VKApiGeo geo;
    public VKAttachments attachments;
    public VKList<VKApiMessage> fwd_messages;
    /** The message replied to ("reply_message"). */
    public VKApiMessage reply_message_obj;

    @Override
    public VKApiMessage parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        text_unwrap = com.vk.sdk.util.VKUtil.unwrapMentions(text);
        JSONObject reply = from.optJSONObject("reply_message");
        if (reply != null) {
            reply_message_obj = new VKApiMessage().parse(reply);
        }
        return this;
    }

    /** The author the screens show: from_id (a forwarded message or one in a group chat names its author only there). */
    public int getAuthorId() {
        return from_id != 0 ? from_id : peer_id;
    }

    public VKApiMessage() {
    }

    public VKApiMessage(JSONObject from) {
        parse(from);
    }

    @Override
    public int getId() {
        return id;
    }
}
