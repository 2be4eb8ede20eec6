package com.vk.sdk.api.model;

/**
 * Links.
 */
public class VKLinkArray extends VKList<VKApiLink> {
}
