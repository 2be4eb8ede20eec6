/*
 * Represents one story viewer: the user id, whether they liked the story, and an optional full
 * user record. It is filled from JSON by parse or restored from a Parcel. id returns user_id to
 * satisfy Identifiable. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import com.vk.sdk.util.readNullableBoolean
import com.vk.sdk.util.writeNullableBoolean

import org.json.JSONException
import org.json.JSONObject

class VKStoryViewer : VKApiModel, Parcelable, Identifiable {
    var user_id: Int = 0
    var is_liked: Boolean? = null
    var user: VKApiUserFull? = null

    override val id: Int
        get() = user_id

    @Throws(JSONException::class)
    constructor(from: JSONObject) {
        parse(from)
    }

    /**
     * Reads in the order writeToParcel writes: id, like flag, then user.
     */
    constructor(parcel: Parcel) {
        user_id = parcel.readInt()
        is_liked = parcel.readNullableBoolean()
        user = parcel.readParcelable(VKApiUserFull::class.java.classLoader)
    }

    constructor()

    @Throws(JSONException::class)
    override fun parse(from: JSONObject): VKStoryViewer {
        // getInt and getBoolean throw JSONException when user_id or is_liked is missing or
        // mistyped, so both keys are required and parse never leaves is_liked null.
        user_id = from.getInt("user_id")
        is_liked = from.getBoolean("is_liked")
        user = VKApiUserFull(from.optJSONObject("user"))
        return this
    }
    
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(user_id)
        // Uses the nullable-boolean writer paired with readNullableBoolean in the Parcel
        // constructor.
        dest.writeNullableBoolean(is_liked)
        dest.writeParcelable(user, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<VKStoryViewer> = object : Parcelable.Creator<VKStoryViewer> {
            override fun createFromParcel(parcel: Parcel): VKStoryViewer {
                return VKStoryViewer(parcel)
            }

            override fun newArray(size: Int): Array<VKStoryViewer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
