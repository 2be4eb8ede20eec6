/*
 * Wraps one impression payload string for an ad. toString renders it as a JSON object with a fixed
 * event_type of impression, and Parcelable support carries only the payload string across Android
 * components.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class VKApiAdImpression(val ad_data_impression: String?) : Parcelable {

    /**
     * Declared outside the constructor, so it is the same for every instance and is neither
     * parcelled nor used by equals or hashCode.
     */
    val event_type = "impression"

    constructor(parcel: Parcel) : this(parcel.readString())

    override fun toString(): String =
            JSONObject()
                    .put("event_type", event_type)
                    .put("ad_data_impression", ad_data_impression)
                    .toString()

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(ad_data_impression)

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VKApiAdImpression) return false

        if (ad_data_impression != other.ad_data_impression) return false

        return true
    }

    override fun hashCode(): Int = ad_data_impression?.hashCode() ?: 0

    companion object CREATOR : Parcelable.Creator<VKApiAdImpression> {

        override fun createFromParcel(source: Parcel): VKApiAdImpression = VKApiAdImpression(source)

        override fun newArray(size: Int): Array<VKApiAdImpression?> = arrayOfNulls(size)

    }

}
