/*
 * An immutable color stop with a position and a color, built from JSON by the static parse or from
 * a Parcel. equals and hashCode use both values, so two stops with equal position and color count
 * as the same.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class VKApiPollBackgroundPoint(
        val position: Int = 0,
        val color: String? = null) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VKApiPollBackgroundPoint

        if (position != other.position) return false
        if (color != other.color) return false

        return true
    }

    override fun hashCode(): Int {
        var result = position
        // Combines the two values as 31 * position + color hash; for position 2 and a null color
        // the result is 62.
        result = 31 * result + (color?.hashCode() ?: 0)
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeString(color)
    }

    /**
     * Reads position and then color, the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString())

    companion object CREATOR : Parcelable.Creator<VKApiPollBackgroundPoint> {
        // JvmStatic exposes parse as a static method, so Java code can call it on the class
        // directly.
        @JvmStatic
        fun parse(from: JSONObject) = VKApiPollBackgroundPoint(
                from.optInt("position"),
                from.optString("color")
        )

        override fun createFromParcel(parcel: Parcel) = VKApiPollBackgroundPoint(parcel)
        override fun newArray(size: Int) = arrayOfNulls<VKApiPollBackgroundPoint>(size)
    }

}
