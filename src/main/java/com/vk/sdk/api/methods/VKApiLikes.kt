/*
 * Builds likes requests through prepareRequest from VKApiBase, passing the method name and the
 * caller's parameters; getList also passes VKUsersArray as its model class.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKUsersArray

/**
 * Methods of the "likes" group of the VK API.
 */
class VKApiLikes : VKApiBase() {
    override val methodsGroup: String = "likes"

    fun add(params: VKParameters): VKRequest = prepareRequest("add", params)
    fun delete(params: VKParameters): VKRequest = prepareRequest("delete", params)
    fun getList(params: VKParameters): VKRequest = prepareRequest("getList", params, VKUsersArray::class.java)
}
