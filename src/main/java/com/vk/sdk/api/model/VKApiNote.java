/*
 * Parses a note with its owner, title, text, date, comment count and view url. getId exposes the
 * id.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A note.
 */
public class VKApiNote extends VKApiModel implements Identifiable {
    public int id;
    public int owner_id;
    public String title;
    public String text;
    public long date;
    public int comments;
    public String view_url;

    @Override
    public VKApiNote parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
