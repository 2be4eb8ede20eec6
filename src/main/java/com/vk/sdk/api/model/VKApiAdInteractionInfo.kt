/*
 * Describes a user action on an ad post as a post_interaction event, which toString renders as a
 * JSON object; fromPost fills it from a post and its ad info.
 */
package com.vk.sdk.api.model

import org.json.JSONObject

data class VKApiAdInteractionInfo(override val track_code: String?, val post_id: String, val action: String,
                                  val ad_data: String?, val link: String?) : VKApiAdEventInfo {

    override val e: String = "post_interaction"

    /**
     * track_code and ad_data are skipped when null, and JSONObject.put with a null value removes
     * the key, so a null link is left out too.
     */
    override fun toString(): String = with(JSONObject()) {
        put("e", e)
        if (track_code != null) put("track_code", track_code)
        put("post_id", post_id)
        put("action", action)
        if (ad_data != null) put("ad_data", ad_data)
        put("link", link)
        toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VKApiAdInteractionInfo) return false

        if (track_code != other.track_code) return false
        if (post_id != other.post_id) return false
        if (action != other.action) return false
        if (ad_data != other.ad_data) return false
        if (link != other.link) return false

        return true
    }

    override fun hashCode(): Int {
        var result = track_code?.hashCode() ?: 0
        result = 31 * result + post_id.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + (ad_data?.hashCode() ?: 0)
        result = 31 * result + (link?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmStatic
        fun fromPost(post: VKApiPost, action: String, link: String?): VKApiAdInteractionInfo =
                with(post.adInfo) {
                    // post_id joins the owner and post ids with an underscore, so owner -5 and
                    // post 42 give -5_42; the track code and ad data come from post.adInfo.
                    VKApiAdInteractionInfo(trackCode, "${post.owner_id}_${post.postId}",
                            action, adData, link)
                }
    }
}
