/*
 * Holds a page of notifications with the users and communities they mention, the cursor for the
 * next page and the last viewed time. parse lets fillFields set these, then builds notifications
 * itself.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

/**
 * Notifications with their owners (execute.getNotifications).
 */
public class VKApiNotificationsResult extends VKApiModel {
    /** "items" */
    public VKNotificationsArray notifications;
    public VKUsersArray profiles;
    public VKApiCommunityArray groups;
    public String next_from;
    public long last_viewed;

    @Override
    public VKApiNotificationsResult parse(JSONObject from) {
        fields = from;
        ParseUtils.fillFields(this, from);
        // Each item of the object is parsed by VKApiNotification, replacing whatever fillFields
        // put in this field.
        notifications = new VKNotificationsArray();
        notifications.fill(from, VKApiNotification.class);
        return this;
    }
}
