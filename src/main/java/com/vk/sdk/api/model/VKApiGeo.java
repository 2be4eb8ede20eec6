/*
 * Parses a location. parse lets fillFields set type and place, then reads latitude and longitude
 * from the nested coordinates object and joins them into the coordinates string. Place holds the
 * named spot.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A place of a post or message: {type, coordinates{latitude, longitude}, place}.
 */
public class VKApiGeo extends VKApiModel {
    public String type;
    public double latitude;
    public double longitude;
    /** "latitude longitude" */
    public String coordinates;
    public Place place;

    @Override
    public VKApiGeo parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // coordinates arrives as an object, so it is read here by hand. Without it, this block
        // sets none of latitude, longitude or the string.
        JSONObject point = from.optJSONObject("coordinates");
        if (point != null) {
            // optDouble yields NaN for a missing key, and that NaN then appears in the joined
            // string.
            latitude = point.optDouble("latitude");
            longitude = point.optDouble("longitude");
            // Example: 59.9 and 30.3 give "59.9 30.3".
            coordinates = latitude + " " + longitude;
        }
        return this;
    }

    /** {title, address, city, country} */
    public static class Place extends VKApiModel {
        public String title;
        public String address;
        public String city;
        public String country;

        @Override
        public Place parse(JSONObject from) {
            fields = from;
            ParseUtils.fillFields(this, from);
            return this;
        }
    }
}
