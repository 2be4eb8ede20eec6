package com.vk.sdk.api.model;

/**
 * Documents.
 */
public class VKDocumentArray extends VKList<VKApiDocument> {
}
