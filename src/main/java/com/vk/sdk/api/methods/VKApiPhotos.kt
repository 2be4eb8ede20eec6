/*
 * Builds the photos method group's requests: every function forwards one VK method name and the
 * caller's VKParameters to prepareRequest inherited from VKApiBase. Album, comment, edit, reorder
 * and report functions pass no model class; only getById adds one. The object keeps no state other
 * than its group name.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKPhotoArray

/**
 * Methods of the "photos" group of the VK API.
 */
class VKApiPhotos : VKApiBase() {
    override val methodsGroup: String = "photos"

    fun createAlbum(params: VKParameters): VKRequest = prepareRequest("createAlbum", params)
    fun createComment(params: VKParameters): VKRequest = prepareRequest("createComment", params)
    fun delete(params: VKParameters): VKRequest = prepareRequest("delete", params)
    fun deleteAlbum(params: VKParameters): VKRequest = prepareRequest("deleteAlbum", params)
    fun deleteComment(params: VKParameters): VKRequest = prepareRequest("deleteComment", params)
    fun edit(params: VKParameters): VKRequest = prepareRequest("edit", params)
    fun editComment(params: VKParameters): VKRequest = prepareRequest("editComment", params)
    /**
     * getById passes VKPhotoArray, the same list class VKApiAttachments.getAsPhotoArray builds.
     */
    fun getById(params: VKParameters): VKRequest = prepareRequest("getById", params, VKPhotoArray::class.java)
    fun makeCover(params: VKParameters): VKRequest = prepareRequest("makeCover", params)
    fun reorderPhotos(params: VKParameters): VKRequest = prepareRequest("reorderPhotos", params)
    fun report(params: VKParameters): VKRequest = prepareRequest("report", params)
    fun reportComment(params: VKParameters): VKRequest = prepareRequest("reportComment", params)
}
