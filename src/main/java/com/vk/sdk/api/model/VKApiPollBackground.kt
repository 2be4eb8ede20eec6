/*
 * Describes a poll background: its id, type, angle, color, size, an optional photo set and a list
 * of color points. parse reads the scalar values, then builds images and points only when their
 * arrays exist. The Parcel constructor reads the eight fields back in the same order writeToParcel
 * writes them.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import org.json.JSONObject

class VKApiPollBackground : VKApiModel, Parcelable {
    var id: Int = 0
    var type: String? = null
    var angle: Int = 0
    var color: String? = null
    var width: Int = 0
    var height: Int = 0
    /**
     * Null when the JSON has no images array.
     */
    var images: VKPhotoArray? = null
    var points: ArrayList<VKApiPollBackgroundPoint>? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        type = parcel.readString()
        angle = parcel.readInt()
        color = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        images = parcel.readParcelable(VKPhotoArray::class.java.classLoader)
        // points comes back from writeList and stays null if it was null when written.
        points = parcel.readArrayList(VKApiPollBackgroundPoint::class.java.classLoader) as ArrayList<VKApiPollBackgroundPoint>?
    }

    override fun parse(from: JSONObject): VKApiModel? {
        id = from.optInt("id")
        type = from.optString("type")
        angle = from.optInt("angle")
        color = from.optString("color")
        width = from.optInt("width")
        height = from.optInt("height")
        val imagesArray = from.optJSONArray("images")
        if (imagesArray != null) {
            images = VKPhotoArray()
            // The images array is filled with entries parsed as VKApiPhoto.
            images!!.fill(imagesArray, VKApiPhoto::class.java)
        }
        val pointsArray = from.optJSONArray("points")
        if (pointsArray != null) {
            // A new list replaces any earlier one; each element goes through the static
            // VKApiPollBackgroundPoint.parse, and getJSONObject throws if an element is not an
            // object.
            points = ArrayList()
            for (i in 0 until pointsArray.length()) {
                points!!.add(VKApiPollBackgroundPoint.parse(pointsArray.getJSONObject(i)))
            }
        }
        return this
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type)
        parcel.writeInt(angle)
        parcel.writeString(color)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeParcelable(images, flags)
        parcel.writeList(points)
    }

    companion object CREATOR : Parcelable.Creator<VKApiPollBackground> {
        override fun createFromParcel(parcel: Parcel): VKApiPollBackground {
            return VKApiPollBackground(parcel)
        }

        override fun newArray(size: Int): Array<VKApiPollBackground?> {
            return arrayOfNulls(size)
        }
    }
}
