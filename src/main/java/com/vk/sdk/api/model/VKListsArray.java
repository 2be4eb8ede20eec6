package com.vk.sdk.api.model;

/**
 * Friend lists.
 */
public class VKListsArray extends VKList<VKApiList> {
}
