/*
 * Holds the single count number from a JSON response and carries it across Android Parcels. parse
 * reads "count" with optInt, so a missing or non-numeric value leaves 0. The Parcel constructor
 * reads back the one int that writeToParcel writes, and CREATOR uses it to rebuild instances.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class VKApiClearWallResponse : VKApiModel, Parcelable {
    var count: Int = 0

    constructor()

    constructor(from: JSONObject) {
        parse(from)
    }

    override fun parse(source: JSONObject): VKApiClearWallResponse {
        count = source.optInt("count")
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
    }

    constructor(parcel: Parcel) {
        this.count = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<VKApiClearWallResponse> {
        override fun createFromParcel(parcel: Parcel): VKApiClearWallResponse {
            return VKApiClearWallResponse(parcel)
        }

        override fun newArray(size: Int): Array<VKApiClearWallResponse?> {
            return arrayOfNulls(size)
        }
    }
}
