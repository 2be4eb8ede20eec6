/*
 * Builds the apps group's getCatalog request, also passing VKApiGetCatalogResponse's class to
 * prepareRequest alongside the method name and parameters.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiGetCatalogResponse

class VKApiApps : VKApiBase() {

    fun getCatalog(params: VKParameters): VKRequest = prepareRequest("getCatalog",
            params, VKApiGetCatalogResponse::class.java)

    override val methodsGroup: String = "apps"
}
