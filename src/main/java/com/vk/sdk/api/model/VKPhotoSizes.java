package com.vk.sdk.api.model;

/**
 * The sizes of a photo, smallest first as VK sends them.
 */
public class VKPhotoSizes extends VKList<VKApiPhotoSize> {
}
