/*
 * Holds the albums and photo lists of a photos screen: all photos, the user's, profile, wall and
 * saved. parse leaves them all to fillFields.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * The albums and photo lists of a photos screen (execute.getPhotosFullNewSaved).
 */
public class VKApiPhotosFull extends VKApiModel {
    public VKPhotoAlbumArray albums;
    public VKPhotoArray photos_all;
    public VKPhotoArray photos_user;
    public VKPhotoArray photos_profile;
    public VKPhotoArray photos_wall;
    public VKPhotoArray photos_saved;

    @Override
    public VKApiPhotosFull parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        return this;
    }
}
