package com.vk.sdk.api.model;

/**
 * Cities.
 */
public class VKCitiesArray extends VKList<VKApiCity> {
}
