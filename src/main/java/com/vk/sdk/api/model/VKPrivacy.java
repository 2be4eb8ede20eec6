package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Who may see or comment an object: {"category": "all" | "friends" | "friends_of_friends" | "only_me", ...}
 * or a custom set of owners and lists (no category).
 */
public class VKPrivacy extends VKApiModel {
    /** The predefined settings in the order the app lists them. */
    private static final String[] PREDEFINED = {"all", "friends", "friends_of_friends", "only_me"};

    public String category;

    @Override
    public VKPrivacy parse(JSONObject from) {
        fields = from;
        category = from.optString("category", null);
        return this;
    }

    /** @return the predefined setting, or null for a custom one */
    public String getPrivacySetting() {
        return getPredefinedPrivacyPos() >= 0 ? category : null;
    }

    public int getPredefinedPrivacyPos() {
        for (int i = 0; i < PREDEFINED.length; i++) {
            if (PREDEFINED[i].equals(category)) {
                return i;
            }
        }
        return -1;
    }

    /** @return the predefined setting at the position, or the fallback outside them */
    public static String getPrivacyStringByPos(int pos, String fallback) {
        return pos >= 0 && pos < PREDEFINED.length ? PREDEFINED[pos] : fallback;
    }
}
