/*
 * Describes a page with its type, description, update time, owning user or group and tags, parsed
 * from JSON and sent through a Parcel. parse fills the nested parts only when their keys are
 * present, and the Parcel path writes and reads the six fields in one fixed order. The id comes
 * from whichever owner is set.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import org.json.JSONObject

class VKApiPage : VKApiModel, Parcelable, Identifiable {
    var type: String? = null
    var description: String? = null
    var updated_date: Int = 0
    var user: VKApiUserFull? = null // Maybe, need to change type to VKApiOwner
    var group: VKApiCommunityFull? = null // Maybe, need to change type to VKApiOwner
    /**
     * Stays null when the JSON has no tags array, which differs from the empty list an empty array
     * produces.
     */
    var tags: ArrayList<VKApiSimpleTag>? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        description = parcel.readString()
        updated_date = parcel.readInt()
        user = parcel.readParcelable(VKApiUserFull::class.java.classLoader)
        group = parcel.readParcelable(VKApiCommunityFull::class.java.classLoader)
        // The list written by writeList is read back with the tag class loader so its elements can
        // be rebuilt.
        tags = parcel.readArrayList(VKApiSimpleTag::class.java.classLoader) as ArrayList<VKApiSimpleTag>?
    }

    /**
     * The user id wins over the group id; with no user and a group whose id is 7 the result is 7,
     * and with neither owner it is 0.
     */
    override val id get() = user?.id ?: group?.id ?: 0

    override fun parse(from: JSONObject): VKApiModel? {
        type = from.optString("type")
        description = from.optString("description")
        updated_date = from.optInt("updated_date")
        // The same variable holds the user object and then the group object; each owner is set
        // only when its key holds an object, so a missing owner keeps its earlier value.
        var jo = from.optJSONObject("user")
        if (jo != null) {
            user = VKApiUserFull().parse(jo)
        }
        jo = from.optJSONObject("group")
        if (jo != null) {
            group = VKApiCommunityFull().parse(jo)
        }
        val tagsArray = from.optJSONArray("tags")
        if (tagsArray != null) {
            tags = ArrayList()
            for (i in 0 until tagsArray.length()) {
                // getJSONObject throws a JSONException if an element is not an object, which ends
                // the parse.
                tags!!.add(VKApiSimpleTag().parse(tagsArray.getJSONObject(i)) as VKApiSimpleTag)
            }
        }
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(description)
        parcel.writeInt(updated_date)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(group, flags)
        parcel.writeList(tags)
    }

    companion object CREATOR : Parcelable.Creator<VKApiPage> {
        override fun createFromParcel(parcel: Parcel): VKApiPage {
            return VKApiPage(parcel)
        }

        override fun newArray(size: Int): Array<VKApiPage?> {
            return arrayOfNulls(size)
        }
    }
}
