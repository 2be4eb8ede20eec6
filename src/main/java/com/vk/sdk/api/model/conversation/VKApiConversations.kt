/*
 * Holds one page of conversations: total count, unread count, the conversation list and the user
 * and community profiles it refers to. parse accepts either a bare result object or one wrapped in
 * "response" and fills every field from it; writeToParcel and the Parcel constructor move the same
 * five values in one fixed order.
 */
package com.vk.sdk.api.model.conversation

import android.os.Parcel
import android.os.Parcelable

import com.vk.sdk.api.model.VKApiCommunityArray
import com.vk.sdk.api.model.VKApiCommunityFull
import com.vk.sdk.api.model.VKApiModel
import com.vk.sdk.api.model.VKApiUserFull
import com.vk.sdk.api.model.VKList
import com.vk.sdk.api.model.VKUsersArray

import org.json.JSONArray
import org.json.JSONObject

class VKApiConversations() : VKApiModel(), Parcelable {

    var count: Int = 0

    var items: VKApiConversationArray? = null

    var unread_count: Int = 0

    var profiles: VKUsersArray? = null

    var groups: VKApiCommunityArray? = null

    /**
     * Order is count, items, unread_count, profiles, groups; reading must follow it exactly, since
     * unread_count sits between two Parcelables.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.count)
        parcel.writeParcelable(this.items, flags)
        parcel.writeInt(this.unread_count)
        parcel.writeParcelable(this.profiles, flags)
        parcel.writeParcelable(this.groups, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(`in`: Parcel) : this() {
        this.count = `in`.readInt()
        this.items = `in`.readParcelable(VKApiConversationArray::class.java.classLoader)
        this.unread_count = `in`.readInt()
        this.profiles = `in`.readParcelable(VKUsersArray::class.java.classLoader)
        this.groups = `in`.readParcelable(VKApiCommunityArray::class.java.classLoader)
    }


    override fun parse(source: JSONObject): VKApiConversations {
        // fields keeps the object as passed, wrapper included, while the local source below
        // shadows the parameter and points at the unwrapped object for every read that follows.
        fields = source
        var source : JSONObject = source
        // For {"response": {"count": 2}} the reads use the inner object and count becomes 2;
        // without the key the passed object is read directly.
        if (source.has("response")) {
            source = source.optJSONObject("response")
        }
        count = source.optInt("count")
        unread_count = source.optInt("unread_count")
        profiles = VKUsersArray().apply {
            fill(source.optJSONArray("profiles"), VKList.ReflectParser(VKApiUserFull::class.java))
        }
        groups = VKApiCommunityArray().apply {
            fill(source.optJSONArray("groups"), VKList.ReflectParser(VKApiCommunityFull::class.java))
        }
        // The conversation list is built by VKApiConversationArray's own JSONArray constructor,
        // unlike profiles and groups, which are filled by reflection.
        val array: JSONArray = source.optJSONArray("items")
        items = VKApiConversationArray(array)

        return this
    }

    companion object CREATOR : Parcelable.Creator<VKApiConversations> {

        override fun createFromParcel(parcel: Parcel): VKApiConversations {
            return VKApiConversations(parcel)
        }

        override fun newArray(size: Int): Array<VKApiConversations?> {
            return arrayOfNulls(size)
        }
    }
}
