package com.vk.sdk.api.model;

/**
 * Photo albums.
 */
public class VKPhotoAlbumArray extends VKList<VKApiPhotoAlbum> {
}
