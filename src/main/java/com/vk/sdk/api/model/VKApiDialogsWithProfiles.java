/*
 * Holds messages with the users and communities they involve. parse lets fillFields set count,
 * profiles and groups, then builds dialogs itself from the whole object.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Messages with their peers (messages.getById extended=1).
 */
public class VKApiDialogsWithProfiles extends VKApiModel {
    public int count;
    /** "items" */
    public VKMessagesArray dialogs;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;

    @Override
    public VKApiDialogsWithProfiles parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // dialogs is replaced here, so any value fillFields gave it is discarded.
        dialogs = new VKMessagesArray();
        dialogs.fill(from, VKApiMessage.class);
        return this;
    }
}
