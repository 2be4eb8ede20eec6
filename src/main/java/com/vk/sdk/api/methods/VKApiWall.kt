/*
 * Builds the wall method group's requests: each function forwards a VK method name and the
 * caller's VKParameters to prepareRequest inherited from VKApiBase, some with a model class.
 * Function names match the VK method names except getPostsById, which sends getById. No state is
 * kept, so calls can come in any order.
 */
package com.vk.sdk.api.methods

import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.model.VKApiCommentsExtended
import com.vk.sdk.api.model.VKApiNews
import com.vk.sdk.api.model.VKWallPostResult

/**
 * Methods of the "wall" group of the VK API.
 */
class VKApiWall : VKApiBase() {
    override val methodsGroup: String = "wall"

    fun addComment(params: VKParameters): VKRequest = prepareRequest("addComment", params)
    fun delete(params: VKParameters): VKRequest = prepareRequest("delete", params)
    fun deleteComment(params: VKParameters): VKRequest = prepareRequest("deleteComment", params)
    fun edit(params: VKParameters): VKRequest = prepareRequest("edit", params)
    fun editComment(params: VKParameters): VKRequest = prepareRequest("editComment", params)
    fun get(params: VKParameters): VKRequest = prepareRequest("get", params)
    /**
     * getComment and getComments both pass VKApiCommentsExtended, as getComments in VKApiMarket
     * does.
     */
    fun getComment(params: VKParameters): VKRequest = prepareRequest("getComment", params, VKApiCommentsExtended::class.java)
    fun getComments(params: VKParameters): VKRequest = prepareRequest("getComments", params, VKApiCommentsExtended::class.java)
    /** Posts by their ids: wall.getById. */
    fun getPostsById(params: VKParameters): VKRequest = prepareRequest("getById", params, VKApiNews::class.java)
    fun pin(params: VKParameters): VKRequest = prepareRequest("pin", params)
    /**
     * post passes VKWallPostResult; repost and the other write functions pass no model class.
     */
    fun post(params: VKParameters): VKRequest = prepareRequest("post", params, VKWallPostResult::class.java)
    fun reportComment(params: VKParameters): VKRequest = prepareRequest("reportComment", params)
    fun reportPost(params: VKParameters): VKRequest = prepareRequest("reportPost", params)
    fun repost(params: VKParameters): VKRequest = prepareRequest("repost", params)
    /**
     * search passes VKApiNews, the same class as getPostsById and get in VKApiNewsfeed.
     */
    fun search(params: VKParameters): VKRequest = prepareRequest("search", params, VKApiNews::class.java)
    fun subscribe(params: VKParameters): VKRequest = prepareRequest("subscribe", params)
    fun unpin(params: VKParameters): VKRequest = prepareRequest("unpin", params)
    fun unsubscribe(params: VKParameters): VKRequest = prepareRequest("unsubscribe", params)
}
