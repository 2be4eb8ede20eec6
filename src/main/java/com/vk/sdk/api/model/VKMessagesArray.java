package com.vk.sdk.api.model;

/**
 * Messages.
 */
public class VKMessagesArray extends VKList<VKApiMessage> {
}
