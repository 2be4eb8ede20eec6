/*
 * Holds a page of conversation members together with the user and community profiles that describe
 * them. parse fills every collection from one JSON object, while writeToParcel and the Parcel
 * constructor move count and the three lists as nested Parcelables in a fixed order. Member
 * entries are built by reflection from VKApiConversationMember.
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

import org.json.JSONObject

class VKApiConversationMembers() : VKApiModel(), Parcelable {

    var count: Int = 0

    var items: VKApiConversationMembersArray? = null

    var profiles: VKUsersArray? = null

    var groups: VKApiCommunityArray? = null

    /**
     * Order is count, items, profiles, groups; the Parcel constructor must read the same sequence,
     * passing each list's class loader.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.count)
        parcel.writeParcelable(this.items, flags)
        parcel.writeParcelable(this.profiles, flags)
        parcel.writeParcelable(this.groups, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        count = parcel.readInt()
        items = parcel.readParcelable(VKApiConversationMembersArray::class.java.classLoader)
        profiles = parcel.readParcelable(VKUsersArray::class.java.classLoader)
        groups = parcel.readParcelable(VKApiCommunityArray::class.java.classLoader)
    }

    /**
     * Parse JSONObject to VKApiConversationMembers instance.
     *
     * @param from JSONObject with fields.
     * @return parsed instance of VKApiConversationMembers
     */
    override fun parse(from: JSONObject): VKApiConversationMembers {
        // Stores the raw object, then replaces all three lists with new instances, so entries from
        // an earlier parse on the same object are not carried over.
        fields = from
        count = from.optInt("count")
        items = VKApiConversationMembersArray().apply {
            fill(from.optJSONArray("items"), VKList.ReflectParser(VKApiConversationMember::class.java))
        }
        // profiles and groups are always non-null after parse; when their key is absent they stay
        // as newly created, unfilled lists.
        profiles = VKUsersArray()
        if (from.has("profiles")) {
            profiles!!.fill(from.optJSONArray("profiles"),
                    VKList.ReflectParser(VKApiUserFull::class.java))
        }
        groups = VKApiCommunityArray()
        if (from.has("groups")) {
            groups!!.fill(from.optJSONArray("groups"),
                    VKList.ReflectParser(VKApiCommunityFull::class.java))
        }
        return this
    }

    companion object CREATOR : Parcelable.Creator<VKApiConversationMembers> {

        override fun createFromParcel(parcel: Parcel): VKApiConversationMembers {
            return VKApiConversationMembers(parcel)
        }

        override fun newArray(size: Int): Array<VKApiConversationMembers?> {
            return arrayOfNulls(size)
        }
    }


}
