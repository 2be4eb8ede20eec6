/*
 * Builds friends requests by passing prepareRequest from VKApiBase a method name and the caller's
 * parameters; get alone also passes VKUsersArray as its model class.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKUsersArray

/**
 * Methods of the "friends" group of the VK API.
 */
class VKApiFriends : VKApiBase() {
    override val methodsGroup: String = "friends"

    fun add(params: VKParameters): VKRequest = prepareRequest("add", params)
    fun delete(params: VKParameters): VKRequest = prepareRequest("delete", params)
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKUsersArray::class.java)
}
