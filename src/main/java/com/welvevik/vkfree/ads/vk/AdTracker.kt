/*
 * Reports user actions on promoted posts by starting AdTrackingService with an intent that carries
 * the action, the post and an optional link and profile id. trackEvent and trackEventWithLink are
 * shorthands that pass through to sendTrackingEvent with the missing arguments left null.
 */
package com.welvevik.vkfree.ads.vk

import android.content.Intent
import com.welvevik.vkfree.TheApp
import com.vk.sdk.api.model.VKApiPost

object AdTracker {

    fun sendTrackingEvent(action: AdAction, post: VKApiPost, link: String? = null, profileId: Int? = null) {
        // Posts that are not ads are dropped here, so callers can report any post without checking
        // isAd themselves.
        if (post.isAd) {
            TheApp.getAppContext().startService(Intent(TheApp.getAppContext(), AdTrackingService::class.java)
                .setAction("com.welvevik.vkfree.ads.vk.action.track")
                .putExtra("com.welvevik.vkfree.ads.vk.extra.event", action.ordinal)
                .putExtra("com.welvevik.vkfree.ads.vk.extra.post", post)
                .putExtra("com.welvevik.vkfree.ads.vk.extra.link", link)
                .putExtra("com.welvevik.vkfree.ads.vk.extra.profile_id", profileId)
            )
        }
    }


    fun trackEvent(action: AdAction, post: VKApiPost) {
        sendTrackingEvent(action, post)
    }

    fun trackEventWithLink(action: AdAction, post: VKApiPost, link: String?) {
        sendTrackingEvent(action, post, link)
    }


    /**
     * Each action carries a label, but only the ordinal is put into the tracking intent by
     * sendTrackingEvent.
     */
    enum class AdAction(val label: String) {
        ACTION_LOAD("load"),
        ACTION_IMPRESSION("impression"),
        ACTION_EXPAND("expand"),
        ACTION_OPEN("open"),
        ACTION_LINK_CLICK("link_click"),
        ACTION_ATTACHED_LINK_CLICK("attached_link_click"),
        ACTION_SNIPPED_ACTION("snippet_action"),
        ACTION_AUDIO_START("audio_start"),
        ACTION_VIDEO_START("video_start"),
        ACTION_OPEN_PHOTO("open_photo"),
        ACTION_OPEN_LAYER("open_layer"),
        ACTION_OPEN_WIKI("open_wiki"),
        ACTION_HIDE("hide"),
        ACTION_OPEN_GROUP("open_group"),
        ACTION_OPEN_USER("open_user"),
        ;
    }
}
