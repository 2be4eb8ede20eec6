/*
 * Builds the JSON payload for a post-view ad event, either directly or from a post through
 * fromPost, and serialises it in toString.
 */
package com.vk.sdk.api.model

import org.json.JSONArray
import org.json.JSONObject

data class VKApiAdViewInfo(override val track_code: String?,
                           val post_ids: List<String>,
                           val repost_ids: List<String>?
): VKApiAdEventInfo {

    override val e: String = "view_post"

    override fun toString(): String {
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("e", e)
        if (track_code != null) {
            jsonObject.put("track_code", track_code)
        }
        jsonObject.put("post_ids", JSONArray(post_ids))
        repost_ids?.let {
            // An empty repost list is left out of the JSON, just as a null one is.
            if (it.size > 0) {
                jsonObject.put("repost_ids", JSONArray(repost_ids))
            }
        }
        return jsonObject.toString()
    }

    companion object {

        @JvmStatic
        fun fromPost(post: VKApiPost): VKApiAdViewInfo {
            // Each id joins owner and post id with an underscore, so owner -5 and post 42 give
            // "-5_42". Only the first copy_history entry becomes a repost id.
            return VKApiAdViewInfo(post.adInfo.trackCode,
                    listOf("${post.owner_id}_${post.postId}"),
                    post.copy_history?.firstOrNull()?.let {
                        listOf("${it.owner_id}_${it.postId}")
                    })
        }
    }
}
