/*
 * Builds requests for the adsint methods hideAd, registerAdEvents and reportAd, each by handing
 * its method name and the caller's parameters to prepareRequest.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest

class VKApiAdsint : VKApiBase() {
    override val methodsGroup: String = "adsint"

    fun hideAd(params: VKParameters): VKRequest = prepareRequest("hideAd", params)

    fun registerAdEvents(params: VKParameters): VKRequest = prepareRequest("registerAdEvents", params)

    fun reportAd(params: VKParameters): VKRequest = prepareRequest("reportAd", params)
}
