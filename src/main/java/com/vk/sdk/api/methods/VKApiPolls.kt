/*
 * Builds polls requests via prepareRequest from VKApiBase: getById passes VKApiPoll and getVoters
 * passes VKAnswerUsersArray, while create and deleteVote pass only the method name and the
 * caller's parameters.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKAnswerUsersArray
import com.vk.sdk.api.model.VKApiPoll

/**
 * Methods of the "polls" group of the VK API.
 */
class VKApiPolls : VKApiBase() {
    override val methodsGroup: String = "polls"

    fun create(params: VKParameters): VKRequest = prepareRequest("create", params)
    fun deleteVote(params: VKParameters): VKRequest = prepareRequest("deleteVote", params)
    fun getById(params: VKParameters): VKRequest = prepareRequest("getById", params, VKApiPoll::class.java)
    fun getVoters(params: VKParameters): VKRequest = prepareRequest("getVoters", params, VKAnswerUsersArray::class.java)
}
