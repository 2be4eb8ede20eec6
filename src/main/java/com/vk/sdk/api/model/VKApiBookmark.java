/*
 * Holds one bookmark, filled by key name through fillFields except for the product object read
 * below.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * One bookmark of fave.get: {type, added_date, post|video|link|product|article}.
 */
public class VKApiBookmark extends VKApiModel {
    public String type;
    public long added_date;
    public boolean seen;
    public VKApiPost post;
    public VKApiVideo video;
    public VKApiLink link;
    public VKApiArticle article;
    /** "product" in VK's JSON */
    public VKApiMarket market;

    @Override
    public VKApiBookmark parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // market does not match the key product, so it is built here through VKApiMarket's JSON
        // constructor; without a product object it stays null.
        JSONObject product = from.optJSONObject("product");
        if (product != null) {
            market = new VKApiMarket(product);
        }
        return this;
    }
}
