/*
 * Reads a market price from JSON, keeping amount and text as strings; optString leaves either one
 * empty, not null, when absent.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A market price {amount, currency{id, name}, text}.
 */
public class VKApiPrice extends VKApiModel {
    public String amount;
    public String text;

    @Override
    public VKApiPrice parse(JSONObject from) {
        fields = from;
        amount = from.optString("amount");
        text = from.optString("text");
        return this;
    }
}
