package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKNoteArray

/**
 * Methods of the "notes" group of the VK API.
 */
class VKApiNotes : VKApiBase() {
    override val methodsGroup: String = "notes"

    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKNoteArray::class.java)
}
