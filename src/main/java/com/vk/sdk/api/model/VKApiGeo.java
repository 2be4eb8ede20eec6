package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A place of a message: {type, coordinates{latitude, longitude}, place}.
 */
public class VKApiGeo extends VKApiModel {
    public String type;
    public double latitude;
    public double longitude;

    @Override
    public VKApiGeo parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        JSONObject coordinates = from.optJSONObject("coordinates");
        if (coordinates != null) {
            latitude = coordinates.optDouble("latitude");
            longitude = coordinates.optDouble("longitude");
        }
        return this;
    }
}
