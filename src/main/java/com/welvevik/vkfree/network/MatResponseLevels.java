/*
 * Parses the swearing levels config into the colour scheme string and two MatHolder lists, which
 * levels builds from the male and female arrays.
 */
package com.welvevik.vkfree.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The swearing levels config (mat_config): the levels for men and for women and the dialog's colour scheme.
 */
public class MatResponseLevels {
    public final String colorScheme;
    public final List<MatHolder> maleLevels;
    public final List<MatHolder> femaleLevels;

    public MatResponseLevels(JSONObject json) {
        colorScheme = json.optString("color_scheme");
        maleLevels = levels(json.optJSONArray("male"));
        femaleLevels = levels(json.optJSONArray("female"));
    }

    private static List<MatHolder> levels(JSONArray array) {
        if (array == null) {
            // A missing array gives null rather than an empty list, so callers must check for
            // null.
            return null;
        }
        List<MatHolder> levels = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // One MatHolder per element, in array order.
            levels.add(new MatHolder(array.optJSONObject(i)));
        }
        return levels;
    }
}
