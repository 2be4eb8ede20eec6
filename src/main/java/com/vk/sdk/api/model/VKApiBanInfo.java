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
    /** Unix time the ban ends ("end_date"), 0 for a ban for good. */
    public int endDate;
    /** Whether the banned user sees the comment ("comment_visible"). */
    public boolean commentVisible;

    @Override
    public VKApiBanInfo parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        endDate = from.optInt("end_date");
        commentVisible = ParseUtils.parseBoolean(from, "comment_visible");
        return this;
    }
}
