package com.vk.sdk.api.model

/**
 * An ad event the app reports (adsint.registerAdEvents): its kind "e" and the ad's track code.
 */
interface VKApiAdEventInfo {
    val e: String
    val track_code: String?
}
