/*
 * Builds newsfeed requests through prepareRequest from VKApiBase. get and getRecommended both pass
 * VKApiNews, the class search and getPostsById in VKApiWall also use, getBanned passes
 * VKApiProfiles, and the two ban edits pass no model class.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiNews
import com.vk.sdk.api.model.VKApiProfiles

/**
 * Methods of the "newsfeed" group of the VK API.
 */
class VKApiNewsfeed : VKApiBase() {
    override val methodsGroup: String = "newsfeed"

    fun addBan(params: VKParameters): VKRequest = prepareRequest("addBan", params)
    fun deleteBan(params: VKParameters): VKRequest = prepareRequest("deleteBan", params)
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKApiNews::class.java)
    fun getBanned(params: VKParameters): VKRequest = prepareRequest("getBanned", params, VKApiProfiles::class.java)
    fun getRecommended(params: VKParameters): VKRequest = prepareRequest("getRecommended", params, VKApiNews::class.java)
}
