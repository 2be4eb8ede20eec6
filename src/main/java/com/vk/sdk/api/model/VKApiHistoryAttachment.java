/*
 * Parses one attachment found in a conversation's history, along with its message and sender ids.
 * The single attachment object is parsed through the VKAttachments list machinery.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * One item of messages.getHistoryAttachments: {message_id, from_id, attachment}.
 */
public class VKApiHistoryAttachment extends VKApiModel {
    public int message_id;
    public int from_id;
    public VKAttachments.VKApiAttachment attachment;

    @Override
    public VKApiHistoryAttachment parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        JSONObject item = from.optJSONObject("attachment");
        if (item != null) {
            VKAttachments one = new VKAttachments();
            // The lone object is wrapped in a one-item JSONArray so that VKAttachments.fill can
            // choose the attachment class. attachment stays null if the list ends up empty.
            one.fill(new org.json.JSONArray().put(item), VKAttachments.VKApiAttachment.class);
            attachment = one.isEmpty() ? null : one.get(0);
        }
        return this;
    }
}
