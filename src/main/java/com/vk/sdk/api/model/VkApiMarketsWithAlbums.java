/*
 * Holds market items and market albums from one response. parse stores the raw JSON in fields,
 * then calls ParseUtils.fillFields and returns this.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Market items with the albums (execute.getMarketsAndAlbums).
 */
public class VkApiMarketsWithAlbums extends VKApiModel {
    public VKMarketArray markets;
    public VKMarketAlbumArray albums;

    @Override
    public VkApiMarketsWithAlbums parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
