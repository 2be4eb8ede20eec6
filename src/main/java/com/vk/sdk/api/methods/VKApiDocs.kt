/*
 * Builds docs requests by handing prepareRequest from VKApiBase a method name and the caller's
 * parameters; only get also passes a model class, VKDocumentArray.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKDocumentArray

/**
 * Methods of the "docs" group of the VK API.
 */
class VKApiDocs : VKApiBase() {
    override val methodsGroup: String = "docs"

    fun add(params: VKParameters): VKRequest = prepareRequest("add", params)
    fun delete(params: VKParameters): VKRequest = prepareRequest("delete", params)
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKDocumentArray::class.java)
}
