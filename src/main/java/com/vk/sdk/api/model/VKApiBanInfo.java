/*
 * Holds a ban's details, each field filled by fillFields from the JSON key of the same name; date
 * and end_date are read as longs.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Why and until when an owner is banned.
 */
public class VKApiBanInfo extends VKApiModel {
    public int admin_id;
    public long date;
    public int reason;
    public String comment;
    public long end_date;
    public boolean comment_visible;

    @Override
    public VKApiBanInfo parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
