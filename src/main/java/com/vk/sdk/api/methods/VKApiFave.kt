/*
 * Builds the fave method group's requests: each function forwards a VK method name and the
 * caller's VKParameters to prepareRequest inherited from VKApiBase. The three reading functions
 * add a model class, while every add and remove function passes none. The object holds no state
 * beyond its group name.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiBookmarksExtended
import com.vk.sdk.api.model.VKPagesArray
import com.vk.sdk.api.model.VKVideoArray

/**
 * Methods of the "fave" group of the VK API.
 */
class VKApiFave : VKApiBase() {
    override val methodsGroup: String = "fave"

    /**
     * addGroup and the add and remove functions after it differ only in the method name they pass.
     */
    fun addGroup(params: VKParameters): VKRequest = prepareRequest("addGroup", params)
    fun addPost(params: VKParameters): VKRequest = prepareRequest("addPost", params)
    fun addProduct(params: VKParameters): VKRequest = prepareRequest("addProduct", params)
    fun addUser(params: VKParameters): VKRequest = prepareRequest("addUser", params)
    fun addVideo(params: VKParameters): VKRequest = prepareRequest("addVideo", params)
    /**
     * Passes VKApiBookmarksExtended, whose fields hold the profiles and groups that come with the
     * bookmarks.
     */
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params, VKApiBookmarksExtended::class.java)
    fun getPages(params: VKParameters): VKRequest = prepareRequest("getPages", params, VKPagesArray::class.java)
    /**
     * Shares VKVideoArray with get in VKApiVideo.
     */
    fun getVideos(params: VKParameters): VKRequest = prepareRequest("getVideos", params, VKVideoArray::class.java)
    fun removeArticle(params: VKParameters): VKRequest = prepareRequest("removeArticle", params)
    fun removeGroup(params: VKParameters): VKRequest = prepareRequest("removeGroup", params)
    fun removeLink(params: VKParameters): VKRequest = prepareRequest("removeLink", params)
    fun removePage(params: VKParameters): VKRequest = prepareRequest("removePage", params)
    fun removePost(params: VKParameters): VKRequest = prepareRequest("removePost", params)
    fun removeProduct(params: VKParameters): VKRequest = prepareRequest("removeProduct", params)
    fun removeUser(params: VKParameters): VKRequest = prepareRequest("removeUser", params)
    fun removeVideo(params: VKParameters): VKRequest = prepareRequest("removeVideo", params)
}
