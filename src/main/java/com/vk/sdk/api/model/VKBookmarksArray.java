package com.vk.sdk.api.model;

/**
 * Bookmarks.
 */
public class VKBookmarksArray extends VKList<VKApiBookmark> {
}
