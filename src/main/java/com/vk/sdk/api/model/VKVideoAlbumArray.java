package com.vk.sdk.api.model;

/**
 * Video albums.
 */
public class VKVideoAlbumArray extends VKList<VKApiVideoAlbum> {
}
