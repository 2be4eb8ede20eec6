package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A board topic.
 */
public class VKApiTopic extends VKApiModel implements Identifiable {
    public int id;
    public int owner_id;
    public String title;
    public long created;
    public int created_by;
    public long updated;
    public int updated_by;
    public boolean is_closed;
    public boolean is_fixed;
    public int comments;

    @Override
    public VKApiTopic parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
