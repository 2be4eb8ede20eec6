package com.vk.sdk.api.model;

/**
 * Attachments of a conversation.
 */
public class VKHistoryAttachmentsArray extends VKList<VKApiHistoryAttachment> {
}
