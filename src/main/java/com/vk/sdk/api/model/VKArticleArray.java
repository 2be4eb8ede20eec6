package com.vk.sdk.api.model;

/**
 * Articles.
 */
public class VKArticleArray extends VKList<VKApiArticle> {
}
