/*
 * Carries three chat photo strings keyed by size, built from JSON by parse or from a Parcel, where
 * writeToParcel and the Parcel constructor handle them in the order 50, 100, 200.
 */
package com.vk.sdk.api.model.conversation

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class VKApiConversationPhoto(
        val photo_50: String?,
        val photo_100: String?,
        val photo_200: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.photo_50)
        parcel.writeString(this.photo_100)
        parcel.writeString(this.photo_200)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(`in`: Parcel) : this(
            `in`.readString(),
            `in`.readString(),
            `in`.readString()
    )

    companion object CREATOR : Parcelable.Creator<VKApiConversationPhoto> {

        @JvmStatic
        fun parse(`object`: JSONObject?): VKApiConversationPhoto? {
            if (`object` == null) return null
            return VKApiConversationPhoto(
                    photo_50 = `object`.optString("photo_50"),
                    photo_100 = `object`.optString("photo_100"),
                    photo_200 = `object`.optString("photo_200")
            )
        }

        override fun createFromParcel(parcel: Parcel): VKApiConversationPhoto {
            return VKApiConversationPhoto(parcel)
        }

        override fun newArray(size: Int): Array<VKApiConversationPhoto?> {
            return arrayOfNulls(size)
        }
    }


}
