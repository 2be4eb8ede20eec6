/*
 * Holds the answer of messages.getHistoryAttachments, filled by key name through fillFields, and
 * splits its items by attachment kind. Each getAs function walks items in order and keeps only
 * attachments of one class, dropping the rest.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Attachments of a conversation (messages.getHistoryAttachments).
 */
public class VKApiAttachments extends VKApiModel {
    public VKHistoryAttachmentsArray items;
    public String next_from;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;

    @Override
    public VKApiAttachments parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }

    /**
     * Call only after parse saw an "items" key, since otherwise items is null and the loop cannot
     * run. For items photo, doc, photo this returns the two photos in that order.
     */
    public VKPhotoArray getAsPhotoArray() {
        VKPhotoArray result = new VKPhotoArray();
        for (VKApiHistoryAttachment item : items) {
            if (item.attachment instanceof VKApiPhoto) {
                result.add((VKApiPhoto) item.attachment);
            }
        }
        return result;
    }

    public VKDocumentArray getAsDocArray() {
        VKDocumentArray result = new VKDocumentArray();
        for (VKApiHistoryAttachment item : items) {
            if (item.attachment instanceof VKApiDocument) {
                result.add((VKApiDocument) item.attachment);
            }
        }
        return result;
    }

    public VKLinkArray getAsLinkArray() {
        VKLinkArray result = new VKLinkArray();
        for (VKApiHistoryAttachment item : items) {
            if (item.attachment instanceof VKApiLink) {
                result.add((VKApiLink) item.attachment);
            }
        }
        return result;
    }
}
