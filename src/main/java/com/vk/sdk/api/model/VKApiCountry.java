/*
 * Parses a country with its id and title. toString shows the title, and getId exposes the id for
 * Identifiable.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A country (database.getCountries).
 */
public class VKApiCountry extends VKApiModel implements Identifiable {
    public int id;
    public String title;

    @Override
    public VKApiCountry parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
    @Override
    public String toString() {
        return title;
    }

    @Override
    public int getId() {
        return id;
    }
}
