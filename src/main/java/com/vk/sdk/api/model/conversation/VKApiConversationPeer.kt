/*
 * Describes a conversation's peer as an immutable id, type and local id, read from JSON by parse
 * and round-tripped through Parcel in the int, string, int order shared by writeToParcel and the
 * Parcel constructor.
 */
package com.vk.sdk.api.model.conversation

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class VKApiConversationPeer(
        val peer_id: Int = 0,
        val type: String?,
        val local_id: Int = 0
) : Parcelable {


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.peer_id)
        parcel.writeString(this.type)
        parcel.writeInt(this.local_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(`in`: Parcel) : this(
            `in`.readInt(),
            `in`.readString(),
            `in`.readInt()
    )

    companion object CREATOR : Parcelable.Creator<VKApiConversationPeer> {

        // Values the type field is compared against.
        const val TYPE_USER = "user"
        const val TYPE_CHAT = "chat"
        const val TYPE_GROUP = "group"
        const val TYPE_EMAIL = "email"

        @JvmStatic
        fun parse(from: JSONObject): VKApiConversationPeer {
            return VKApiConversationPeer(
                    peer_id = from.optInt("id"),
                    type = from.optString("type"),
                    local_id = from.optInt("local_id")
            )
        }
        override fun createFromParcel(parcel: Parcel): VKApiConversationPeer {
            return VKApiConversationPeer(parcel)
        }

        override fun newArray(size: Int): Array<VKApiConversationPeer?> {
            return arrayOfNulls(size)
        }
    }


}
