package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiModel

/**
 * A group of VK API methods: a method "name" of the group is called as "<group>.<name>".
 */
abstract class VKApiBase {
    protected abstract val methodsGroup: String

    @JvmOverloads
    protected fun prepareRequest(methodName: String, params: VKParameters?, modelClass: Class<out VKApiModel>? = null): VKRequest =
        VKRequest("$methodsGroup.$methodName", params, modelClass)
}
