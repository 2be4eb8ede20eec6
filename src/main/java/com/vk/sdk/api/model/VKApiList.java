/*
 * Parses a friend list with its id and title. If fillFields left title null, the title is taken
 * from the "name" key instead.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A friend list {id, name}.
 */
public class VKApiList extends VKApiModel implements Identifiable {
    public int id;
    public String title;

    @Override
    public VKApiList parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        if (title == null) {
            // optString with a null default keeps title null when "name" is absent as well.
            title = from.optString("name", null);
        }
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
