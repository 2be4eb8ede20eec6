package com.vk.sdk.api;

/**
 * Names of request parameters and values the code passes by constant.
 */
public class VKApiConst {
    public static final String DEVICE_ID = "device_id";

    /** media_type of messages.getHistoryAttachments */
    public enum VKChatMaterialsType {
        photo, video, audio, doc, link, market, wall, share, graffiti, audio_message
    }
}
