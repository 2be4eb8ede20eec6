/*
 * Turns a stories response object into a count, a list of story blocks and the profiles, and moves
 * the same three values through an Android Parcel. The JSON constructor and parse fill the fields,
 * while writeToParcel and the Parcel constructor must keep one field order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class VKApiGetStoriesResponse : VKApiModel, Parcelable {
    var count: Int = 0
    var items: ArrayList<VKApiStoriesBlock> = ArrayList()
    var profiles: VKApiProfiles? = null

    constructor()

    constructor(parcel: Parcel) {
        this.count = parcel.readInt()
        // Reads back the list written by writeList in writeToParcel; the class loader lets the
        // Parcel rebuild the VKApiStoriesBlock elements.
        this.items = parcel.readArrayList(VKApiStoriesBlock::class.java.classLoader) as ArrayList<VKApiStoriesBlock>
        this.profiles = parcel.readParcelable(VKApiProfiles::class.java.classLoader)
    }

    constructor(from: JSONObject) {
        parse(from)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        dest.writeList(items)
        dest.writeParcelable(profiles, flags)
    }

    override fun parse(source: JSONObject): VKApiGetStoriesResponse {
        // count comes from its own key, not from items.size, so the two can differ.
        count = source.optInt("count")
        val storiesArray = source.optJSONArray("items")
        if (storiesArray != null) {
            parseStories(storiesArray)
        }
        // Profiles are parsed from the whole source object, not from a nested key.
        profiles = VKApiProfiles().parse(source)
        return this
    }

    private fun parseStories(array: JSONArray) {
        val size = array.length()
        for (i in 0 until size) {
            val jo = array.optJSONObject(i)
            // Blocks are appended to the current list, so a second parse on one instance adds to
            // it; an element that is not a JSON object gives null and !! throws.
            items.add(VKApiStoriesBlock(jo!!))
        }
    }

    companion object CREATOR : Parcelable.Creator<VKApiGetStoriesResponse> {
        override fun createFromParcel(parcel: Parcel): VKApiGetStoriesResponse {
            return VKApiGetStoriesResponse(parcel)
        }

        override fun newArray(size: Int): Array<VKApiGetStoriesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
