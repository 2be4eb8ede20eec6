/*
 * Holds a mixed list of attachments and reads it from VK's typed array. fill looks up each item's
 * "type" in classOf, parses the object stored under that same key with the matching model, and
 * drops items of unknown type or without that object. VKApiAttachment builds the attachment
 * parameter from the raw JSON kept in fields, and VKDrawableAttachment adds picture lookups.
 * getAsPhotoArray and getAsDocArray pick the items of one class out of the list.
 */
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attachments of a post, comment or message: VK's [{"type": t, t: {...}}, ...].
 */
public class VKAttachments extends VKList<VKAttachments.VKApiAttachment> {

    public VKAttachments() {
    }

    /**
     * Sets count to the number of items given, since add alone leaves count as it was.
     */
    public VKAttachments(VKApiAttachment... attachments) {
        java.util.Collections.addAll(this, attachments);
        count = size();
    }

    /** An attached object; as an attachment parameter it is "<type><owner_id>_<id>[_<access_key>]". */
    public abstract static class VKApiAttachment extends VKApiModel implements Identifiable {
        public abstract String getType();

        /**
         * Takes owner_id from the raw JSON, not from a field, so an attachment never parsed gives
         * 0: owner 5 and id 7 give "5_7", and an unparsed one with id 7 gives "0_7".
         */
        public String getStringId() {
            return (fields != null ? fields.optInt("owner_id") : 0) + "_" + getId();
        }

        public CharSequence toAttachmentString() {
            return attachmentString();
        }

        /**
         * An empty access key is left out: type video, owner 5, id 7 and key "abc" give
         * "video5_7_abc", and without a key "video5_7".
         */
        protected String attachmentString() {
            String key = fields != null ? fields.optString("access_key") : "";
            return getType() + getStringId() + (key.isEmpty() ? "" : "_" + key);
        }
    }

    /** An attachment shown as a picture (photo, video). */
    public abstract static class VKDrawableAttachment extends VKApiAttachment {
        public abstract VKPhotoSizes getDrawables();

        public abstract String getBestPhotoUrl();

        /**
         * Falls back to the subclass's best photo url.
         */
        public String getOriginalDrawable() {
            return getBestPhotoUrl();
        }

        /** The url of the smallest size at least this wide, else of the largest. */
        public String getBestPhotoUrl(int width) {
            VKPhotoSizes sizes = getDrawables();
            return sizes != null ? sizes.getImageForDimension(width, 0) : null;
        }
    }

    /**
     * Maps a type string to its model class; any other string gives null, and fill then drops that
     * item.
     */
    private static Class<? extends VKApiAttachment> classOf(String type) {
        switch (type) {
            case "photo": return VKApiPhoto.class;
            case "video": return VKApiVideo.class;
            case "doc": return VKApiDocument.class;
            case "audio": return VKApiAudio.class;
            case "audio_message": return VKApiAudioMessage.class;
            case "graffiti": return VKApiGraffiti.class;
            case "sticker": return VKApiSticker.class;
            case "link": return VKApiLink.class;
            case "poll": return VKApiPoll.class;
            case "wall": return VKApiPost.class;
            case "market": return VKApiMarket.class;
            case "album": return VKApiPhotoAlbum.class;
            case "gift": return VKApiGift.class;
            case "page": return VKApiWikiPage.class;
            case "article": return VKApiArticle.class;
            default: return null;
        }
    }

    /** Reads the attachments of the types the app knows; the others are left out. */
    @Override
    public void fill(JSONArray from, Class<? extends VKApiAttachment> clazz) {
        // Each model class is made with newInstance, so it needs a no-argument constructor; a
        // failure inside is wrapped by VKList.fill in an IllegalStateException.
        fill(from, new Parser<VKApiAttachment>() {
            @Override
            public VKApiAttachment parseObject(JSONObject source) throws Exception {
                String type = source.optString("type");
                Class<? extends VKApiAttachment> typeClass = classOf(type);
                JSONObject object = source.optJSONObject(type);
                // Returning null here makes VKList.fill skip the item, so unknown types and
                // entries without their object leave no gap in the list.
                return typeClass == null || object == null ? null : (VKApiAttachment) typeClass.newInstance().parse(object);
            }
        });
    }

    /**
     * Builds a new array on each call with the photos in list order; other attachments are
     * skipped.
     */
    public VKPhotoArray getAsPhotoArray() {
        VKPhotoArray photos = new VKPhotoArray();
        for (VKApiAttachment attachment : this) {
            if (attachment instanceof VKApiPhoto) {
                photos.add((VKApiPhoto) attachment);
            }
        }
        return photos;
    }

    /**
     * Builds a new array on each call with the documents in list order; other attachments are
     * skipped.
     */
    public VKDocumentArray getAsDocArray() {
        VKDocumentArray docs = new VKDocumentArray();
        for (VKApiAttachment attachment : this) {
            if (attachment instanceof VKApiDocument) {
                docs.add((VKApiDocument) attachment);
            }
        }
        return docs;
    }
}
