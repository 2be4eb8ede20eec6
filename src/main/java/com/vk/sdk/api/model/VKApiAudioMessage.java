/*
 * Holds a voice message attachment: fillFields copies the fields named like JSON keys, waveform as
 * an int array, and parse then fills mp3Url.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A voice message.
 */
public class VKApiAudioMessage extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String access_key;

    public int duration;
    public String link_ogg;
    public String link_mp3;
    /** link_mp3 */
    public String mp3Url;
    public int[] waveform;

    @Override
    public VKApiAudioMessage parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // Runs after fillFields, so mp3Url copies the value just read, or null when link_mp3 was
        // absent.
        mp3Url = link_mp3;
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "audio_message";
    }

    @Override
    public String toAttachmentString() {
        return attachmentString();
    }
}
