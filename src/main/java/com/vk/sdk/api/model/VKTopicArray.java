package com.vk.sdk.api.model;

/**
 * Board topics.
 */
public class VKTopicArray extends VKList<VKApiTopic> {
}
