package com.vk.sdk.api.model;

/**
 * Communities.
 */
public class VKApiCommunityArray extends VKList<VKApiCommunityFull> {
}
