package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * An owner of content: a user (id > 0) or a community (negative id in owner_id).
 */
public class VKApiOwner extends VKApiModel implements Identifiable {
    public int id;
    public String photo_50;
    public String photo_100;
    public String photo_200;
    /** Set by the app for its own placeholders; not in VK's JSON. */
    public boolean mIsSpecialId;

    @Override
    public VKApiOwner parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
