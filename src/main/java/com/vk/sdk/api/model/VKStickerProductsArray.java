package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * The sticker packs of the account, kept as their JSON.
 */
public class VKStickerProductsArray extends VKApiModel {


    @Override
    public VKStickerProductsArray parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
