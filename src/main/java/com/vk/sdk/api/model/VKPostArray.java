package com.vk.sdk.api.model;

/**
 * Posts.
 */
public class VKPostArray extends VKList<VKApiPost> {
}
