/*
 * Reads a user with extended profile fields from JSON. parse first lets ParseUtils.fillFields fill
 * the public fields, then re-reads bdate, copies several snake_case values into camelCase aliases,
 * builds full_name and reads the nested last_seen and relation_partner objects by hand. The alias
 * steps read values that fillFields has just set, so they must stay after it. bDay and bMonth are
 * not set here.
 */
package com.vk.sdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user with the extra fields (users.get fields=..., account.getProfileInfo, execute.getUserProfile).
 */
public class VKApiUserFull extends VKApiUser {
    public String status;
    public String bdate;
    /** Day and month of bdate, -1 when absent; set by the app (MessageText.parseBirthday). */
    public int bDay;
    public int bMonth;
    public String online_app;
    public String onlineApp;
    public boolean onlineMobile;
    /** last_seen.time and last_seen.platform */
    public long last_seen;
    public int platform;
    public String full_name;
    public boolean is_closed;
    public boolean can_access_closed;
    public boolean is_friend;
    public boolean can_write_private_message;
    public int friend_status;
    public int friendshipStatus;
    public int relation;
    public VKApiUser relationPartner;
    public String domain;
    public String photo_max_orig;
    public int followers_count;
    public VKApiCity city;
    public VKApiCountry country;
    public NameChangeRequest name_request;
    public VKApiCounters counters;
    public VKList<VKApiUniversity> universities;
    public VKApiAudio status_audio;
    public String skype;
    public String twitter;
    public String instagram;
    public String mobile_phone;

    @Override
    public VKApiUserFull parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // optString yields an empty string, not null, when bdate is missing.
        bdate = from.optString("bdate");
        // These copies take the values as they stand after fillFields; online_mobile and the name
        // fields come from the parent user class.
        onlineApp = online_app;
        onlineMobile = online_mobile;
        // Joins the two name parts with one space: first name "X" and last name "Y" give "X Y".
        full_name = first_name + " " + last_name;
        friendshipStatus = friend_status;
        // When last_seen is absent, last_seen and platform keep their earlier values, which are 0
        // on a fresh object.
        JSONObject lastSeen = from.optJSONObject("last_seen");
        if (lastSeen != null) {
            last_seen = lastSeen.optLong("time");
            platform = lastSeen.optInt("platform");
        }
        // The partner is read as a plain VKApiUser, so it gets only base user fields; it stays
        // null when the key is absent.
        JSONObject partner = from.optJSONObject("relation_partner");
        if (partner != null) {
            relationPartner = new VKApiUser().parse(partner);
        }
        return this;
    }

    public VKApiUserFull() {
    }

    /**
     * Builds and parses in one step, the same as new VKApiUserFull().parse(from).
     */
    public VKApiUserFull(JSONObject from) throws JSONException {
        parse(from);
    }

    /** A pending change of the user's name (account.getProfileInfo name_request). */
    public static class NameChangeRequest extends VKApiModel {
        public int id;
        public String status;
        public String first_name;
        public String last_name;

        @Override
        public NameChangeRequest parse(JSONObject from) {
            fields = from;
            ParseUtils.fillFields(this, from);
            return this;
        }
    }
}
