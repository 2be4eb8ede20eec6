package com.vk.sdk.api.model;

/**
 * Words that suggest stickers.
 */
public class VKStickerHintsArray extends VKList<VKApiHintDictionary> {
}
