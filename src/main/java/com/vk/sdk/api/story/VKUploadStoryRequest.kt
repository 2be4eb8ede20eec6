/*
 * Uploads a photo or video story through three VKUploadBase overrides. getServerRequest asks the
 * stories API for an upload server, getUploadOperation posts the file to an upload URL, and
 * getSaveRequest turns the upload result into a save call. isVideo picks the video or photo
 * variant in both the server request and the upload, so the two always match. The constructor
 * decides the audience: the news feed with an optional reply target, or listed users with an
 * optional link.
 */
package com.vk.sdk.api.story

import android.text.TextUtils

import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.VKResponse
import com.vk.sdk.api.VKUploadBase
import com.vk.sdk.api.httpClient.VKHttpClient
import com.vk.sdk.api.httpClient.VKJsonOperation

import java.io.File

import org.json.JSONObject

class VKUploadStoryRequest : VKUploadBase {

    private val storyFile: File
    private val isVideo: Boolean
    private val replyToStoryId: Int?
    private val userIds: IntArray?
    private val link: String?

    constructor(
        file: File,
        isVideo: Boolean,
        replyToStoryId: Int? = null,
    ) {
        this.storyFile = file
        this.isVideo = isVideo
        this.replyToStoryId = replyToStoryId
        this.userIds = null
        this.link = null
    }

    /**
     * Never sets a reply target; with no userIds it behaves like the news-feed case.
     */
    constructor(
        file: File,
        isVideo: Boolean,
        link: String?,
        vararg userIds: Int,
    ) {
        this.storyFile = file
        this.isVideo = isVideo
        this.replyToStoryId = null
        this.userIds = userIds
        this.link = link
    }

    override fun getUploadOperation(uploadUrl: String): VKJsonOperation {
        val request = if (isVideo) {
            VKHttpClient.videoUploadRequest(uploadUrl, storyFile)
        } else {
            VKHttpClient.fileUploadRequest(uploadUrl, storyFile)
        }
        return VKJsonOperation(request)
    }

    override fun getServerRequest(): VKRequest {
        val parameters = VKParameters()

        val userIds = userIds
        // The audiences are exclusive: userIds 5 and 7 send user_ids "5,7" and no add_to_news,
        // while null or empty sends add_to_news=1.
        if (userIds == null || userIds.isEmpty()) {
            parameters.put("add_to_news", 1)
        } else {
            parameters.put("user_ids", TextUtils.join(",", userIds.toList()))
        }
        if (replyToStoryId != null) {
            parameters["reply_to_story"] = replyToStoryId
        }
        link?.let { parameters["link_url"] = it }

        return if (isVideo) VKApi.stories().getVideoUploadServer(parameters) else VKApi.stories().getPhotoUploadServer(parameters)
    }

    override fun getSaveRequest(`object`: JSONObject?): VKRequest? {
        // Null, and so no save request, only when the JSON or its response object is absent.
        val uploadResult = `object`?.optJSONObject("response")?.optString("upload_result")
        if (uploadResult != null) {
            val parameters = VKParameters()
            parameters["upload_results"] = uploadResult
            return VKApi.stories().save(parameters)
        }
        return null
    }

    /**
     * With JSON, replaces the raw string and json and clears parsedModel; with null, returns
     * serverResponse unchanged.
     */
    override fun mergeResponseIfNoSaveRequest(serverResponse: VKResponse, json: JSONObject?): VKResponse {
        return json?.let {
            serverResponse.responseString = json.toString()
            serverResponse.json = json
            serverResponse.parsedModel = null
            return serverResponse
        } ?: serverResponse
    }
}
