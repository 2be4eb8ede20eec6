package com.vk.sdk.api.model;

/**
 * Notifications.
 */
public class VKNotificationsArray extends VKList<VKApiNotification> {
}
