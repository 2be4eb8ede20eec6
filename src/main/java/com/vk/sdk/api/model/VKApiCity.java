/*
 * Parses a city from JSON: parse keeps the object in fields and lets ParseUtils.fillFields set id,
 * title, area and region.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A city (database.getCities, user and community "city").
 */
public class VKApiCity extends VKApiModel implements Identifiable {
    public int id;
    public String title;
    public String area;
    public String region;

    @Override
    public VKApiCity parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
    /**
     * Returns the title so a city can be shown directly, for example in a list. The result is null
     * if no title was parsed.
     */
    @Override
    public String toString() {
        return title;
    }

    @Override
    public int getId() {
        return id;
    }
}
