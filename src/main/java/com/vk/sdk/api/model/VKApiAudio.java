/*
 * Holds an audio attachment filled by fillFields, which matches id, owner_id, access_key, artist,
 * title, duration and url to keys of the same names; getType reports "audio" and
 * toAttachmentString delegates to the inherited attachmentString().
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * An audio recording.
 */
public class VKApiAudio extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public String artist;
    public String title;
    public int duration;
    public String url;

    @Override
    public VKApiAudio parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "audio";
    }

    @Override
    public String toAttachmentString() {
        return attachmentString();
    }
}
