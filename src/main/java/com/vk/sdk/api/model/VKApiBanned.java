/*
 * Holds one ban entry; fillFields sets type, profile and group, and ban_info is read by hand.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * An entry of groups.getBanned: {type, group|profile, ban_info}.
 */
public class VKApiBanned extends VKApiModel {
    public String type;
    public VKApiUserFull profile;
    public VKApiCommunityFull group;
    public VKApiBanInfo banInfo;

    @Override
    public VKApiBanned parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // banInfo does not match the key ban_info, so fillFields skips it; without a ban_info
        // object it stays null.
        JSONObject ban = from.optJSONObject("ban_info");
        if (ban != null) {
            banInfo = new VKApiBanInfo().parse(ban);
        }
        return this;
    }
}
