package com.vk.sdk.api.model;

/**
 * Market items.
 */
public class VKMarketArray extends VKList<VKApiMarket> {
}
