package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * One privacy setting: {key, title, value{category, owners}, section}.
 */
public class VKApiPrivacySetting extends VKApiModel {
    public String key;
    public String title;
    public String section;

    @Override
    public VKApiPrivacySetting parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
