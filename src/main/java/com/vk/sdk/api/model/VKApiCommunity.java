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
    /** 0 group, 1 public page, 2 event (VK's "type": "group", "page", "event"). */
    public int type;
    public String deactivated;

    @Override
    public VKApiCommunity parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        type = typeOf(from.optString("type"));
        return this;
    }

    static int typeOf(String type) {
        return Math.max(0, java.util.Arrays.asList("group", "page", "event").indexOf(type));
    }

    private static final String[] TYPES = {"group", "public", "event"};

    /** The groups.create type of a community kind: 0 group, 1 public page, 2 event. */
    public static String getTypeString(int type) {
        return TYPES[type];
    }
    @Override
    public String toString() {
        return name;
    }
}
