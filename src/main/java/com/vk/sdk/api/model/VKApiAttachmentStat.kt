/*
 * Holds a count, an id and a next_from cursor. It can be filled from JSON, from two ints or from a
 * Parcel, and it is written back to a Parcel in the count, nextFrom, id order that the Parcel
 * constructor reads.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class VKApiAttachmentStat() : Parcelable {

    var count: Int = 0
    var nextFrom: String? = null
    var id: Int = 0

    constructor(parcel: Parcel) : this() {
        count = parcel.readInt()
        nextFrom = parcel.readString()
        id = parcel.readInt()
    }

    /**
     * nextFrom stays null with this constructor.
     */
    constructor(count: Int, id: Int) : this() {
        this.count = count
        this.id = id
    }

    constructor(json: JSONObject?) : this() {
        // A missing json or count fails on the cast
        count = json?.opt("count") as Int
        // Without an id key, the id keeps its default of 0.
        if (json!!.has("id")) {
            id = json.opt("id") as Int
        }
        // An absent next_from key gives null here.
        nextFrom = json.opt("next_from") as String?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeString(nextFrom)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VKApiAttachmentStat> {
        override fun createFromParcel(parcel: Parcel): VKApiAttachmentStat {
            return VKApiAttachmentStat(parcel)
        }

        override fun newArray(size: Int): Array<VKApiAttachmentStat?> {
            return arrayOfNulls(size)
        }
    }

}
