package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A community (groups.getById).
 */
public class VKApiCommunity extends VKApiOwner {
    public String name;
    public String screen_name;
    public int is_closed;
    public boolean is_admin;
    public int admin_level;
    public boolean is_member;
    public String type;
    public String deactivated;

    @Override
    public VKApiCommunity parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
    @Override
    public String toString() {
        return name;
    }
}
