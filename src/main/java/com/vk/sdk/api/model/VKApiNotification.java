package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A notification (execute.getNotifications): its parent (p_*) and feedback (f_*) objects.
 */
public class VKApiNotification extends VKApiModel {
    public String type;
    public long date;
    public VKApiPost p_post;
    public VKApiComment p_comment;
    public VKApiPhoto p_photo;
    public VKApiVideo p_video;
    public VKApiTopic p_topic;
    public VKApiPost f_post;
    public VKApiComment f_comment;
    public int[] f_users;

    @Override
    public VKApiNotification parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    public VKApiNotification() {
    }

    public VKApiNotification(JSONObject from) {
        parse(from);
    }
}
