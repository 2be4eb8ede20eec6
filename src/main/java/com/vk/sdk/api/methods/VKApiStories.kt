/*
 * Builds the stories method group's requests by forwarding a VK method name and the caller's
 * VKParameters to prepareRequest inherited from VKApiBase. The reading functions add a model
 * class; bans, deletes, save and the two upload server lookups add none. No state is kept between
 * calls.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiGetStoriesResponse
import com.vk.sdk.api.model.VKApiIdsWithProfiles
import com.vk.sdk.api.model.VKStoryViewersArray

/**
 * Methods of the "stories" group of the VK API.
 */
class VKApiStories : VKApiBase() {
    override val methodsGroup: String = "stories"

    fun banOwner(params: VKParameters): VKRequest = prepareRequest("banOwner", params)
    fun delete(params: VKParameters): VKRequest = prepareRequest("delete", params)
    /**
     * get and getById share VKApiGetStoriesResponse as their model class.
     */
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKApiGetStoriesResponse::class.java)
    /**
     * getBanned passes VKApiIdsWithProfiles, as getBanned in VKApiAccount does.
     */
    fun getBanned(params: VKParameters): VKRequest = prepareRequest("getBanned", params, VKApiIdsWithProfiles::class.java)
    fun getById(params: VKParameters): VKRequest = prepareRequest("getById", params, VKApiGetStoriesResponse::class.java)
    fun getPhotoUploadServer(params: VKParameters): VKRequest = prepareRequest("getPhotoUploadServer", params)
    fun getVideoUploadServer(params: VKParameters): VKRequest = prepareRequest("getVideoUploadServer", params)
    fun getViewers(params: VKParameters): VKRequest = prepareRequest("getViewers", params, VKStoryViewersArray::class.java)
    fun save(params: VKParameters): VKRequest = prepareRequest("save", params)
    fun unbanOwner(params: VKParameters): VKRequest = prepareRequest("unbanOwner", params)
}
