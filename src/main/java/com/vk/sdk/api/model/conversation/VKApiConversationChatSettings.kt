/*
 * Holds a chat's settings as an immutable value, built either from a JSON object by the
 * companion's parse or from a Parcel by the secondary constructor, and written back out by
 * writeToParcel. The parcel constructor reads the eight fields in exactly the order writeToParcel
 * writes them, so both must change together. The nested photo, pinned message and acl travel as
 * Parcelables, each read back with its own class's loader.
 */
package com.vk.sdk.api.model.conversation

import android.os.Parcel
import android.os.Parcelable

import com.vk.sdk.api.model.ParseUtils
import com.vk.sdk.api.model.VKApiMessage

import org.json.JSONObject

class VKApiConversationChatSettings(
        val members_count: Int = 0,
        val title: String? = null,
        var pinned_message: VKApiMessage? = null,
        val state: String? = null,
        val photo: VKApiConversationPhoto? = null,
        val active_ids: IntArray?,
        val is_group_channel: Boolean = false,
        val acl: VKApiConversationAcl? = null
) : Parcelable {


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.members_count)
        parcel.writeString(this.title)
        parcel.writeParcelable(this.pinned_message, flags)
        parcel.writeString(this.state)
        parcel.writeParcelable(this.photo, flags)
        parcel.writeIntArray(this.active_ids)
        // The flag goes as one byte, 1 or 0, which the parcel constructor turns back into a
        // Boolean by comparing it with 1.
        parcel.writeByte((if (this.is_group_channel) 1 else 0).toByte())
        parcel.writeParcelable(this.acl, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Arguments are positional and must match both the primary constructor order and the write
     * order above; swapping the two readString calls would silently exchange title and state.
     */
    constructor(`in`: Parcel) : this(
            `in`.readInt(),
            `in`.readString(),
            `in`.readParcelable(VKApiMessage::class.java.classLoader),
            `in`.readString(),
            `in`.readParcelable(VKApiConversationPhoto::class.java.classLoader),
            `in`.createIntArray(),
            `in`.readByte().toInt() == 1,
            `in`.readParcelable(VKApiConversationAcl::class.java.classLoader)
    )

    companion object CREATOR : Parcelable.Creator<VKApiConversationChatSettings> {

        @JvmStatic
        fun parse(`object`: JSONObject?): VKApiConversationChatSettings? {
            // Returns null only when the object itself is null; absent keys fall back to optInt's
            // 0, optBoolean's false and optString's empty string, and pinned_message stays null
            // when "pinned_message" is not an object.
            if (`object` == null) return null
            return VKApiConversationChatSettings(
                    members_count = `object`.optInt("members_count"),
                    title = `object`.optString("title"),
                    pinned_message = `object`.optJSONObject("pinned_message")?.let { VKApiMessage().parse(it) },
                    state = `object`.optString("state"),
                    photo = VKApiConversationPhoto.parse(`object`.optJSONObject("photo")),
                    active_ids = ParseUtils.parseIntArray(`object`.optJSONArray("active_ids")),
                    is_group_channel = `object`.optBoolean("is_group_channel"),
                    acl = VKApiConversationAcl.parse(`object`.optJSONObject("acl"))
            )
        }

        override fun createFromParcel(parcel: Parcel): VKApiConversationChatSettings {
            return VKApiConversationChatSettings(parcel)
        }

        override fun newArray(size: Int): Array<VKApiConversationChatSettings?> {
            return arrayOfNulls(size)
        }


        // Values the state field is compared against.
        const val STATE_USER = "in"
        const val STATE_KISCKED = "kicked"
        const val STATE_LEFT = "left"

    }
}
