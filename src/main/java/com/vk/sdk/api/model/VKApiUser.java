package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A user (users.get).
 */
public class VKApiUser extends VKApiOwner {
    public String first_name;
    public String last_name;
    public boolean online;
    public boolean online_mobile;
    public String screen_name;
    public int sex;
    public String deactivated;

    @Override
    public VKApiUser parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    /** The profile fields the lists of users ask for. */
    public static final String FIELDS_DEFAULT = "photo_50,photo_100,photo_200,online,online_mobile,online_app,last_seen,sex,screen_name";
    @Override
    public String toString() {
        return first_name + " " + last_name;
    }
}
