/*
 * Parses a dialog statistics response: count and last_message_id come from optInt (0 when absent),
 * and each inner array of "stats" becomes a VKApiDialogStat entry. The three values travel through
 * a Parcel as two ints followed by the item list.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VKApiDialogStatsResponse : VKApiModel, Parcelable {
    var items: ArrayList<VKApiDialogStat> = ArrayList<VKApiDialogStat>()
    var count: Int = 0
    var lastMessageId: Int = 0

    constructor()

    @Throws(JSONException::class)
    constructor(from: JSONObject) {
        parse(from)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Throws(JSONException::class)
    private fun parseStats(array: JSONArray) {
        var length = array.length()
        for (i in 0 until length) {
            val item = array.optJSONArray(i)
            if (item != null) {
                items.add(VKApiDialogStat(item))
            }
        }
    }

    @Throws(JSONException::class)
    override fun parse(source: JSONObject): VKApiDialogStatsResponse {
        count = source.optInt("count")
        lastMessageId = source.optInt("last_message_id")

        val array = source.optJSONArray("stats")
        if (array != null) {
            parseStats(array)
        }
        return this
    }

    /**
     * The order must match the Parcel constructor: count, lastMessageId, then items.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(lastMessageId)
        parcel.writeList(items)
    }

    constructor(parcel: Parcel) {
        this.count = parcel.readInt()
        this.lastMessageId = parcel.readInt()
        // readArrayList needs VKApiDialogStat's class loader to recreate the entries; the result
        // replaces the default empty list.
        this.items = parcel.readArrayList(VKApiDialogStat::class.java.classLoader) as ArrayList<VKApiDialogStat>
    }

    companion object CREATOR : Parcelable.Creator<VKApiDialogStatsResponse> {
        override fun createFromParcel(parcel: Parcel): VKApiDialogStatsResponse {
            return VKApiDialogStatsResponse(parcel)
        }

        override fun newArray(size: Int): Array<VKApiDialogStatsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
