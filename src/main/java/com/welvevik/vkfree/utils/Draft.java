package com.welvevik.vkfree.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** An unsent text with its attachment ids, kept in the settings as the JSON that {@link #toString()} gives. */
public class Draft {

    public String text;
    public final ArrayList<String> attachments = new ArrayList<>();

    /** Reads a draft back from {@code data}, as written by {@link #toString()}. */
    public Draft(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        text = json.optString("text", null);
        JSONArray ids = json.optJSONArray("attachments");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            attachments.add(ids.getString(i));
        }
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(text) && attachments.isEmpty();
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("text", text).put("attachments", new JSONArray(attachments)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
