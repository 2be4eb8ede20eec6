package com.vk.sdk.api.model;

/**
 * Banned owners of a community.
 */
public class VKBannedArray extends VKList<VKApiBanned> {
}
