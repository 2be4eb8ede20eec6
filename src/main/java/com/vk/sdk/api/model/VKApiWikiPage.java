package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A wiki page attachment.
 */
public class VKApiWikiPage extends VKAttachments.VKApiAttachment {
    public int id;
    public int group_id;
    public String title;
    public String view_url;

    @Override
    public VKApiWikiPage parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "page";
    }
}
