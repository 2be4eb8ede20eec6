/*
 * Holds a board topic read from JSON, or built by hand through the second constructor when only a
 * few values are known. getId lets lists find it by id.
 */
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
    /** Set by the app when it opens a topic. */
    public int admin_group_id;
    public boolean is_archived;

    @Override
    public VKApiTopic parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    public VKApiTopic() {
    }

    /**
     * Sets only these six values; fields stays null and the other counters, times and flags keep
     * their defaults of 0 or false.
     */
    public VKApiTopic(int id, int owner_id, int admin_group_id, String title, boolean is_archived, boolean is_closed) {
        this.id = id;
        this.owner_id = owner_id;
        this.admin_group_id = admin_group_id;
        this.title = title;
        this.is_archived = is_archived;
        this.is_closed = is_closed;
    }

    @Override
    public int getId() {
        return id;
    }
}
