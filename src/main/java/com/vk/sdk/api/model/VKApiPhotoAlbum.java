/*
 * Parses a photo album. parse fills the plain fields and builds photo from "sizes". When a "thumb"
 * object is present, it is parsed as coverPhoto, and its sizes are borrowed if the album had none
 * of its own. isClosed reads the view privacy.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A photo album (photos.getAlbums, "album" attachments).
 */
public class VKApiPhotoAlbum extends VKAttachments.VKApiAttachment {
    public int id;
    public int owner_id;
    public String title;
    public String description;
    public int size;
    public int thumb_id;
    public String thumb_src;
    public long created;
    public long updated;
    public boolean can_upload;
    public boolean upload_by_admins_only;
    public boolean comments_disabled;
    public VKPrivacy privacy_view;
    public VKPrivacy privacy_comment;
    public VKApiPhoto coverPhoto;
    /** The cover's sizes ("sizes", or those of "thumb"). */
    public VKPhotoSizes photo;

    @Override
    public VKApiPhotoAlbum parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        photo = new VKPhotoSizes();
        photo.fill(from.optJSONArray("sizes"), VKApiPhotoSize.class);
        JSONObject thumb = from.optJSONObject("thumb");
        if (thumb != null) {
            coverPhoto = new VKApiPhoto().parse(thumb);
            // The album's own sizes win. For example, with no "sizes" key but a thumb present,
            // photo becomes coverPhoto.src.
            if (photo.isEmpty()) {
                photo = coverPhoto.src;
            }
        }
        return this;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return "album";
    }

    /** Not open to all. */
    public boolean isClosed() {
        // An album without privacy_view counts as open. Any category other than "all" counts as
        // closed.
        return privacy_view != null && !"all".equals(privacy_view.category);
    }
}
