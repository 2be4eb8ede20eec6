/*
 * Holds an article attachment: parse keeps the raw JSON in fields, then fillFields copies id,
 * owner_id, title and url by key name; getType reports "article" and getId returns id.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * An article attachment.
 */
public class VKApiArticle extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String title;
    public String url;

    @Override
    public VKApiArticle parse(JSONObject from) {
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
        return "article";
    }

    public String getTitle() {
        return title;
    }
}
