/*
 * Builds the video method group's requests, each one call to prepareRequest inherited from
 * VKApiBase with a VK method name and the caller's VKParameters. Only get and getAlbums add a
 * model class; the comment, delete, add and report functions add none.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKVideoAlbumArray
import com.vk.sdk.api.model.VKVideoArray

/**
 * Methods of the "video" group of the VK API.
 */
class VKApiVideo : VKApiBase() {
    override val methodsGroup: String = "video"

    fun add(params: VKParameters): VKRequest = prepareRequest("add", params)
    fun createComment(params: VKParameters): VKRequest = prepareRequest("createComment", params)
    fun delete(params: VKParameters): VKRequest = prepareRequest("delete", params)
    fun deleteComment(params: VKParameters): VKRequest = prepareRequest("deleteComment", params)
    fun editComment(params: VKParameters): VKRequest = prepareRequest("editComment", params)
    /**
     * get passes VKVideoArray, the class getVideos in VKApiFave also uses.
     */
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKVideoArray::class.java)
    fun getAlbums(params: VKParameters): VKRequest = prepareRequest("getAlbums", params, VKVideoAlbumArray::class.java)
    fun report(params: VKParameters): VKRequest = prepareRequest("report", params)
    fun reportComment(params: VKParameters): VKRequest = prepareRequest("reportComment", params)
}
