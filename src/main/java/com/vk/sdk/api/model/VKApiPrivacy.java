/*
 * Holds the privacy settings and sections of an account; parse keeps the raw JSON in fields and
 * leaves the lists to ParseUtils.fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Privacy settings (account.getPrivacySettings): settings and sections.
 */
public class VKApiPrivacy extends VKApiModel {
    public VKList<VKApiPrivacySetting> settings;
    public VKList<VKApiPrivacySection> sections;

    @Override
    public VKApiPrivacy parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
