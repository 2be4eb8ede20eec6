package com.vk.sdk.api.model;

/**
 * Photos.
 */
public class VKPhotoArray extends VKList<VKApiPhoto> {
}
