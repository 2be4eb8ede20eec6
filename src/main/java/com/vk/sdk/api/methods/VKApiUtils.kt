package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest

/**
 * Methods of the "utils" group of the VK API.
 */
class VKApiUtils : VKApiBase() {
    override val methodsGroup: String = "utils"

    fun getServerTime(): VKRequest = prepareRequest("getServerTime", null)
    fun resolveScreenName(params: VKParameters): VKRequest = prepareRequest("resolveScreenName", params)
}
