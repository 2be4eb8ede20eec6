/*
 * Holds the count, len, type, err and offset values of a clear-likes response. Values are filled
 * from JSON through parse or from a Parcel, and writeToParcel and the Parcel constructor use the
 * same five-field order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class VKApiClearLikesResponse : VKApiModel, Parcelable {

    var count: Int = 0
    var len: Int = 0
    var type: String? = null
    var err: Int = 0
    var offset: Int = 0


    constructor(from: JSONObject) {
        this.parse(from)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.count)
        dest.writeInt(this.len)
        dest.writeString(this.type)
        dest.writeInt(this.err)
        dest.writeInt(this.offset)
    }


    /**
     * Missing numeric keys become 0 through optInt, and optString does not leave type null.
     */
    override fun parse(source: JSONObject): VKApiClearLikesResponse {
        count = source.optInt("count")
        len = source.optInt("len")
        type = source.optString("type")
        err = source.optInt("err")
        offset = source.optInt("offset")
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) {
        this.count = parcel.readInt()
        this.len = parcel.readInt()
        this.type = parcel.readString()
        this.err = parcel.readInt()
        this.offset = parcel.readInt()
    }

    /**
     * Leaves every field at its default, with type null, until parse is called.
     */
    constructor()

    /**
     * Because the companion object is named CREATOR, Kotlin emits the static CREATOR field that
     * Android uses to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<VKApiClearLikesResponse> {
        override fun createFromParcel(parcel: Parcel): VKApiClearLikesResponse {
            return VKApiClearLikesResponse(parcel)
        }

        override fun newArray(size: Int): Array<VKApiClearLikesResponse?> {
            return arrayOfNulls(size)
        }
    }

}
