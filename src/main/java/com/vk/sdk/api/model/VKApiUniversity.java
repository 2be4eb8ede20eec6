/*
 * Holds one university entry of a profile: ids and names of the university, faculty and chair, and
 * the graduation year, filled by ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A university of a user profile.
 */
public class VKApiUniversity extends VKApiModel implements Identifiable {
    public int id;
    public int country;
    public int city;
    public String name;
    public int faculty;
    public String faculty_name;
    public int chair;
    public String chair_name;
    public int graduation;

    @Override
    public VKApiUniversity parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
