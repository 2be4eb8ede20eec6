/*
 * Parses a catalog response into a VKCatalogArray of VKApiCatalog entries, the total count, and
 * profiles read from the same JSON object. These move through a Parcel as count, item list, then
 * profiles.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VKApiGetCatalogResponse : VKApiModel, Parcelable {
    var items: VKCatalogArray = VKCatalogArray()
    var count: Int = 0
    var profiles: VKApiProfiles? = null

    constructor()

    @Throws(JSONException::class)
    constructor(from: JSONObject) {
        parse(from)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Keeps only elements that are JSON objects and appends them to items without clearing it
     * first.
     */
    private fun parseCatalog(array: JSONArray) {
        var length: Int = array.length()
        for (i in 0 until length) {
            val item: JSONObject? = array.optJSONObject(i)
            if (item != null) {
                items.add(VKApiCatalog(item))
            }
        }
    }

    @Throws(JSONException::class)
    override fun parse(source: JSONObject): VKApiGetCatalogResponse {
        count = source.optInt("count")

        // items
        val array: JSONArray? = source.optJSONArray("items")
        if (array != null) {
            parseCatalog(array)
        }
        // The list's count is set to the response's reported total, not the number of parsed
        // items, so 5 parsed items with count 120 give items.count 120.
        items.count = count

        // profiles
        profiles = VKApiProfiles().parse(source)
        return this
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeList(items)
        parcel.writeParcelable(profiles, flags)
    }

    constructor(parcel: Parcel) {
        this.count = parcel.readInt()
        // readList fills the existing empty items list; this constructor does not set items.count
        // from count.
        parcel.readList(items, VKApiCatalog::class.java.classLoader)
        profiles = parcel.readParcelable(VKApiProfiles::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<VKApiGetCatalogResponse> {
        override fun createFromParcel(parcel: Parcel): VKApiGetCatalogResponse {
            return VKApiGetCatalogResponse(parcel)
        }

        override fun newArray(size: Int): Array<VKApiGetCatalogResponse?> {
            return arrayOfNulls(size)
        }
    }
}
