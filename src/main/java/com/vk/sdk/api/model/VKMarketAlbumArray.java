package com.vk.sdk.api.model;

/**
 * Market albums.
 */
public class VKMarketAlbumArray extends VKList<VKApiMarketAlbum> {
}
