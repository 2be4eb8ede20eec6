/*
 * Holds a community's settings from groups.getSettings. parse keeps the JSON and lets
 * ParseUtils.fillFields set the title, the texts and the integer values for access and each
 * section.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Settings of a community (groups.getSettings).
 */
public class VKApiCommunitySettings extends VKApiModel {
    public String title;
    public String description;
    public String address;
    public String website;
    public int access;
    public int wall;
    public int photos;
    public int video;
    public int topics;
    public int docs;
    public int messages;

    @Override
    public VKApiCommunitySettings parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
