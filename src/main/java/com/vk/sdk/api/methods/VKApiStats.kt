/*
 * Builds the stats group's trackEvents request by passing the caller's parameters to
 * prepareRequest.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest

class VKApiStats : VKApiBase() {
    override val methodsGroup: String = "stats"

    fun trackEvents(params: VKParameters): VKRequest = prepareRequest("trackEvents", params)
}
