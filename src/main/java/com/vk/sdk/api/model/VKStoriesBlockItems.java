package com.vk.sdk.api.model;

/**
 * The stories of one owner.
 */
public class VKStoriesBlockItems extends VKList<VKApiStory> {
}
