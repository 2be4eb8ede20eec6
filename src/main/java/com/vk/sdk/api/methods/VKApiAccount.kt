/*
 * Builds the requests of the account method group: each function passes prepareRequest, inherited
 * from VKApiBase, a VK method name, the caller's VKParameters or null, and for three of them a
 * VKApiModel class. No state is kept between calls, so the functions can be called in any order.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiIdsWithProfiles
import com.vk.sdk.api.model.VKApiPrivacy
import com.vk.sdk.api.model.VKApiUserFull

/**
 * Methods of the "account" group of the VK API.
 */
class VKApiAccount : VKApiBase() {
    override val methodsGroup: String = "account"

    fun banUser(params: VKParameters): VKRequest = prepareRequest("banUser", params)
    fun getBanned(params: VKParameters): VKRequest = prepareRequest("getBanned", params, VKApiIdsWithProfiles::class.java)
    /**
     * Takes no parameters from the caller and sends null in their place, as setOffline and
     * setOnline also do.
     */
    fun getPrivacySettings(): VKRequest = prepareRequest("getPrivacySettings", null, VKApiPrivacy::class.java)
    fun getProfileInfo(params: VKParameters): VKRequest = prepareRequest("getProfileInfo", params, VKApiUserFull::class.java)
    fun registerDevice(params: VKParameters): VKRequest = prepareRequest("registerDevice", params)
    fun setOffline(): VKRequest = prepareRequest("setOffline", null)
    fun setOnline(): VKRequest = prepareRequest("setOnline", null)
    fun setSilenceMode(params: VKParameters): VKRequest = prepareRequest("setSilenceMode", params)
    fun unbanUser(params: VKParameters): VKRequest = prepareRequest("unbanUser", params)
    fun unregisterDevice(params: VKParameters): VKRequest = prepareRequest("unregisterDevice", params)
}
