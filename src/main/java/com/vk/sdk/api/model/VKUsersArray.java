package com.vk.sdk.api.model;

/**
 * Users.
 */
public class VKUsersArray extends VKList<VKApiUserFull> {
}
