/*
 * Builds users requests through prepareRequest from VKApiBase: get, getFollowers and search all
 * pass VKUsersArray as their model class, and report passes only the method name and the caller's
 * parameters.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKUsersArray

/**
 * Methods of the "users" group of the VK API.
 */
class VKApiUsers : VKApiBase() {
    override val methodsGroup: String = "users"

    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKUsersArray::class.java)
    fun getFollowers(params: VKParameters): VKRequest = prepareRequest("getFollowers", params, VKUsersArray::class.java)
    fun report(params: VKParameters): VKRequest = prepareRequest("report", params)
    fun search(params: VKParameters): VKRequest = prepareRequest("search", params, VKUsersArray::class.java)
}
