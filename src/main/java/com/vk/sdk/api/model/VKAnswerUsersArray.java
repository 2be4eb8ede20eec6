package com.vk.sdk.api.model;

/**
 * Voters per answer.
 */
public class VKAnswerUsersArray extends VKList<VKApiAnswerUsers> {
}
