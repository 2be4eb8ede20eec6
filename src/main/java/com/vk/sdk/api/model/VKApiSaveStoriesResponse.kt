/*
 * Turns a stories save response into a count, a list of stories and the profiles, and moves the
 * same three values through a Parcel. The JSON constructor and parse fill the fields, while
 * writeToParcel and the Parcel constructor keep one field order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class VKApiSaveStoriesResponse : VKApiModel, Parcelable {
    var count: Int = 0
    var items: ArrayList<VKApiStory> = ArrayList()
    var profiles: VKApiProfiles? = null

    constructor()

    constructor(parcel: Parcel) {
        this.count = parcel.readInt()
        this.items = parcel.readArrayList(VKApiStoriesBlock::class.java.classLoader) as ArrayList<VKApiStory>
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

    override fun parse(source: JSONObject): VKApiSaveStoriesResponse {
        // count is read from its own key, not taken from items.size.
        count = source.optInt("count")
        val storiesArray = source.optJSONArray("items")
        if (storiesArray != null) {
            parseStories(storiesArray)
        }
        // Profiles are parsed from the whole source object rather than from a nested key.
        profiles = VKApiProfiles().parse(source)
        return this
    }

    private fun parseStories(array: JSONArray) {
        val size = array.length()
        for (i in 0 until size) {
            val jo = array.optJSONObject(i)
            // Stories are appended to the current list, so a second parse on one instance adds to
            // it; a non-object element gives null and !! throws.
            items.add(VKApiStory(jo!!))
        }
    }

    companion object CREATOR : Parcelable.Creator<VKApiSaveStoriesResponse> {
        override fun createFromParcel(parcel: Parcel): VKApiSaveStoriesResponse {
            return VKApiSaveStoriesResponse(parcel)
        }

        override fun newArray(size: Int): Array<VKApiSaveStoriesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
