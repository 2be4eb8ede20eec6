/*
 * Builds the groups method group's requests, each a single call to prepareRequest inherited from
 * VKApiBase with the method name, the caller's VKParameters and, for the reading functions and
 * create, a VKApiModel class. Actions such as join, leave, edit and the ban functions pass no
 * class. Nothing is stored between calls.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiCommunityArray
import com.vk.sdk.api.model.VKApiCommunityFull
import com.vk.sdk.api.model.VKApiCommunitySettings
import com.vk.sdk.api.model.VKApiInvitesWithProfiles
import com.vk.sdk.api.model.VKBannedArray
import com.vk.sdk.api.model.VKUsersArray

/**
 * Methods of the "groups" group of the VK API.
 */
class VKApiGroups : VKApiBase() {
    override val methodsGroup: String = "groups"

    fun banUser(params: VKParameters): VKRequest = prepareRequest("banUser", params)
    /**
     * create passes VKApiCommunityFull, the same class VKApiBanned uses for its group field.
     */
    fun create(params: VKParameters): VKRequest = prepareRequest("create", params, VKApiCommunityFull::class.java)
    fun deleteLink(params: VKParameters): VKRequest = prepareRequest("deleteLink", params)
    fun edit(params: VKParameters): VKRequest = prepareRequest("edit", params)
    /**
     * get and getById both pass VKApiCommunityArray, so they share one model class.
     */
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKApiCommunityArray::class.java)
    fun getBanned(params: VKParameters): VKRequest = prepareRequest("getBanned", params, VKBannedArray::class.java)
    fun getById(params: VKParameters): VKRequest = prepareRequest("getById", params, VKApiCommunityArray::class.java)
    fun getInvites(params: VKParameters): VKRequest = prepareRequest("getInvites", params, VKApiInvitesWithProfiles::class.java)
    /**
     * getMembers passes VKUsersArray, as get in VKApiFriends and VKApiUsers does.
     */
    fun getMembers(params: VKParameters): VKRequest = prepareRequest("getMembers", params, VKUsersArray::class.java)
    fun getSettings(params: VKParameters): VKRequest = prepareRequest("getSettings", params, VKApiCommunitySettings::class.java)
    fun join(params: VKParameters): VKRequest = prepareRequest("join", params)
    fun leave(params: VKParameters): VKRequest = prepareRequest("leave", params)
    fun unbanUser(params: VKParameters): VKRequest = prepareRequest("unbanUser", params)
}
