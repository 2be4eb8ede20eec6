package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A section of the privacy settings {name, title}.
 */
public class VKApiPrivacySection extends VKApiModel {
    public String name;
    public String title;

    @Override
    public VKApiPrivacySection parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
