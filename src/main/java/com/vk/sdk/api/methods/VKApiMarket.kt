/*
 * Builds market requests via prepareRequest from VKApiBase; get passes VKMarketArray and
 * getComments passes VKApiCommentsExtended, the class getComments in VKApiWall uses, while
 * createComment passes no model class.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiCommentsExtended
import com.vk.sdk.api.model.VKMarketArray

/**
 * Methods of the "market" group of the VK API.
 */
class VKApiMarket : VKApiBase() {
    override val methodsGroup: String = "market"

    fun createComment(params: VKParameters): VKRequest = prepareRequest("createComment", params)
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKMarketArray::class.java)
    fun getComments(params: VKParameters): VKRequest = prepareRequest("getComments", params, VKApiCommentsExtended::class.java)
}
