package com.vk.sdk.api.model;

/**
 * Countries.
 */
public class VKCountriesArray extends VKList<VKApiCountry> {
}
