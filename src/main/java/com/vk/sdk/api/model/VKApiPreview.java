package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * The preview of a document: photo sizes, a video (gif), a voice message or a graffiti.
 */
public class VKApiPreview extends VKApiModel {
    public VKPhotoSizes photo = new VKPhotoSizes();
    public Video video;
    public VKApiAudioMessage audioMessage;
    public VKApiGraffiti graffiti;

    @Override
    public VKApiPreview parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        JSONObject photoJson = from.optJSONObject("photo");
        if (photoJson != null) {
            photo = new VKPhotoSizes();
            photo.fill(photoJson.optJSONArray("sizes"), VKApiPhotoSize.class);
        }
        JSONObject audio = from.optJSONObject("audio_message");
        if (audio != null) {
            audioMessage = new VKApiAudioMessage().parse(audio);
        }
        return this;
    }

    /** The mp4 of a gif: {src, width, height, file_size}. */
    public static class Video extends VKApiModel {
        public String src;
        public int width;
        public int height;
        public long file_size;

        @Override
        public Video parse(JSONObject from) {
            fields = from;
            ParseUtils.fillFields(this, from);
            return this;
        }
    }
}
