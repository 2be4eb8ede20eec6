package com.welvevik.vkfree.network;

import org.json.JSONObject;

/**
 * One swearing level of the chat statistics: its name, the share of messages it covers and its pictures.
 */
public class MatHolder {
    public final String name;
    public final float minPercent;
    public final float maxPercent;
    public final String imageUrl;
    public final String imageUrlLarge;

    public MatHolder(JSONObject json) {
        name = json.optString("name");
        minPercent = (float) json.optDouble("min", 0);
        maxPercent = (float) json.optDouble("max", 100);
        imageUrl = json.optString("image", null);
        imageUrlLarge = json.optString("image_large", imageUrl);
    }
}
