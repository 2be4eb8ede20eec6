/*
 * Holds one story with its times, flags and media (photo or video), filled from JSON by
 * ParseUtils.fillFields; getId lets lists find it by id.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A story.
 */
public class VKApiStory extends VKApiModel implements Identifiable {
    public int id;
    public int owner_id;
    public long date;
    public long expires_at;
    public boolean is_expired;
    public boolean seen;
    public String type;
    public String access_key;
    public VKApiPhoto photo;
    public VKApiVideo video;

    @Override
    public VKApiStory parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
    /**
     * Parses at construction, the same as new VKApiStory().parse(from).
     */
    public VKApiStory(JSONObject from) {
        parse(from);
    }

    public VKApiStory() {
    }

    @Override
    public int getId() {
        return id;
    }
}
