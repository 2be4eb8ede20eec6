package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A community with the extra fields (groups.getById fields=..., execute.getCommunityProfile).
 */
public class VKApiCommunityFull extends VKApiCommunity {
    public String description;
    public String status;
    public int members_count;
    public boolean can_post;
    public boolean can_message;
    public boolean can_upload_doc;
    public boolean can_upload_video;
    public boolean can_create_topic;
    public boolean can_suggest;
    public boolean is_messages_blocked;
    public boolean is_favorite;
    public int is_request;
    public int invited_by;
    public String type_str;
    public String site;
    public long start_date;
    public VKApiCounters counters;
    public VKApiAudio status_audio;
    public VKList<VKApiLink> links;
    public VKList<Contact> contacts;
    /** The contacts with their users filled in by the app. */
    public VKList<Contact> full_contacts;
    public Market market;
    public VKApiBanInfo banInfo;
    public VKApiCity city;
    public VKApiCountry country;

    @Override
    public VKApiCommunityFull parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        type_str = from.optString("type");
        type = typeOf(type_str);
        JSONObject ban = from.optJSONObject("ban_info");
        if (ban != null) {
            banInfo = new VKApiBanInfo().parse(ban);
        }
        return this;
    }

    /** A contact of the community {user_id, desc, phone, email}; user is filled in by the app. */
    public static class Contact extends VKApiModel {
        public int user_id;
        public String desc;
        public String phone;
        public String email;
        public VKApiUser user;

        @Override
        public Contact parse(JSONObject from) {
            fields = from;
            ParseUtils.fillFields(this, from);
            return this;
        }
    }

    /** The market of the community {enabled, contact_id, ...}; contact_id is -1 when absent. */
    public static class Market extends VKApiModel {
        public boolean enabled;
        public int contact_id = -1;
        public int main_album_id;

        @Override
        public Market parse(JSONObject from) {
            fields = from;
            ParseUtils.fillFields(this, from);
            return this;
        }
    }
}
