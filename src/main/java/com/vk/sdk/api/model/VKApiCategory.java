/*
 * Holds a market category, reading only id and name by hand; a missing id gives 0 and a missing
 * name an empty string, and section is not read.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A market category {id, name, section{id, name}}.
 */
public class VKApiCategory extends VKApiModel implements Identifiable {
    public int id;
    public String name;

    @Override
    public VKApiCategory parse(JSONObject from) {
        fields = from;
        id = from.optInt("id");
        name = from.optString("name");
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
