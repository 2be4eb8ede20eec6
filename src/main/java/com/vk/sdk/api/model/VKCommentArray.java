package com.vk.sdk.api.model;

/**
 * Comments.
 */
public class VKCommentArray extends VKList<VKApiComment> {
}
