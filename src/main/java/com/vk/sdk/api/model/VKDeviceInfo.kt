/*
 * Holds app and device details and renders them as a JSON string through toString. The factory
 * with reads manufacturer, model and OS release from android.os.Build, so callers pass only the
 * app version, build, the two ids and the tracking flag. systemName defaults to Android and
 * trackingDisabled to true.
 */
package com.vk.sdk.api.model

import org.json.JSONObject

/**
 * Data for serialization device id in VK API format.
 */
data class VKDeviceInfo(val appVersion: String,
                        val appBuild: Int,
                        val manufacturer: String,
                        val deviceModel: String,
                        val systemVersion: String,
                        val deviceId: String,
                        val androidId: String,
                        val trackingDisabled: Boolean = true,
                        val systemName: String = "Android") {
    companion object {
        @JvmStatic
        fun with(versionName: String, appBuild: Int, deviceId: String, androidId: String, trackingDisabled: Boolean = true) : VKDeviceInfo {
            val manufacturer = android.os.Build.MANUFACTURER
            val deviceModel = android.os.Build.MODEL
            val systemVersion = android.os.Build.VERSION.RELEASE

            return VKDeviceInfo(appVersion = versionName,
                                appBuild = appBuild,
                                manufacturer = manufacturer,
                                deviceModel = deviceModel,
                                systemVersion = systemVersion,
                                deviceId = deviceId,
                                androidId = androidId,
                                trackingDisabled = trackingDisabled)
        }
    }

    /**
     * Replaces the data-class field dump with JSON under snake_case keys; both ids go out under
     * ads_ keys, and the flag is sent as a number, so true gives "ads_tracking_disabled":1.
     */
    override fun toString(): String {
        return JSONObject()
                .put("app_version", appVersion)
                .put("app_build", appBuild)
                .put("manufacturer", manufacturer)
                .put("device_model", deviceModel)
                .put("system_version", systemVersion)
                .put("ads_device_id", deviceId)
                .put("ads_android_id", androidId)
                .put("ads_tracking_disabled", if (trackingDisabled) 1 else 0)
                .put("system_name", systemName).toString()
    }
}
