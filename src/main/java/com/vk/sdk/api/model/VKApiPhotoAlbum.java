package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * A photo album.
 */
public class VKApiPhotoAlbum extends VKApiModel implements Identifiable {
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

    @Override
    public VKApiPhotoAlbum parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        JSONObject thumb = from.optJSONObject("thumb");
        if (thumb != null) {
            coverPhoto = new VKApiPhoto().parse(thumb);
        }
        return this;
    }

    @Override
    public int getId() {
        return id;
    }
}
