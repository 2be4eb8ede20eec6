package com.vk.sdk.api.model;

/**
 * Viewers of a story.
 */
public class VKStoryViewersArray extends VKList<VKStoryViewer> {
}
