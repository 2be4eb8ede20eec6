package com.vk.sdk.api.model;

/**
 * Videos.
 */
public class VKVideoArray extends VKList<VKApiVideo> {
}
