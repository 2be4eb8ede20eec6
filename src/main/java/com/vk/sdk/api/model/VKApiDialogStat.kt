/*
 * Holds one dialog statistics entry read by position from a four-element JSON array (id, time,
 * type, words count) and moves the four ints through a Parcel in that same order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException

class VKApiDialogStat : Parcelable {
    var id: Int = 0
    var time: Int = 0
    var type: Int = 0
    var wordsCount: Int = 0

    constructor()

    @Throws(JSONException::class)
    constructor(array: JSONArray?) {
        // Elements are cast straight to Int, so a Long, Double or String element throws
        // ClassCastException; past this line array is known to be non-null.
        id = array?.get(0) as Int
        time = array[1] as Int
        type = array[2] as Int
        wordsCount = array[3] as Int
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(time)
        parcel.writeInt(type)
        parcel.writeInt(wordsCount)
    }

    constructor(parcel: Parcel) {
        id = parcel.readInt()
        time = parcel.readInt()
        type = parcel.readInt()
        wordsCount = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<VKApiDialogStat> {
        override fun createFromParcel(parcel: Parcel): VKApiDialogStat {
            return VKApiDialogStat(parcel)
        }

        override fun newArray(size: Int): Array<VKApiDialogStat?> {
            return arrayOfNulls(size)
        }
    }
}
