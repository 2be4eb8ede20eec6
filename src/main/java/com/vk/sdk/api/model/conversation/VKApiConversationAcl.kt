/*
 * Holds six chat permission flags, built from JSON by parse or restored from a Parcel.
 * writeToParcel and createFromParcel exchange the flags as one boolean array whose positions
 * follow the constructor's parameter order, so both sides must change together when a flag is
 * added.
 */
package com.vk.sdk.api.model.conversation

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * What the current user may do in a chat (chat_settings.acl).
 */
class VKApiConversationAcl(
        val can_invite: Boolean = false,
        val can_change_info: Boolean = false,
        val can_change_pin: Boolean = false,
        val can_promote_users: Boolean = false,
        val can_see_invite_link: Boolean = false,
        val can_change_invite_link: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeBooleanArray(booleanArrayOf(can_invite, can_change_info, can_change_pin,
                can_promote_users, can_see_invite_link, can_change_invite_link))
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks for
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<VKApiConversationAcl> {

        @JvmStatic
        fun parse(`object`: JSONObject?): VKApiConversationAcl? {
            // Null JSON gives a null ACL, and a missing key becomes false through optBoolean.
            if (`object` == null) return null
            return VKApiConversationAcl(
                    can_invite = `object`.optBoolean("can_invite"),
                    can_change_info = `object`.optBoolean("can_change_info"),
                    can_change_pin = `object`.optBoolean("can_change_pin"),
                    can_promote_users = `object`.optBoolean("can_promote_users"),
                    can_see_invite_link = `object`.optBoolean("can_see_invite_link"),
                    can_change_invite_link = `object`.optBoolean("can_change_invite_link")
            )
        }

        override fun createFromParcel(parcel: Parcel): VKApiConversationAcl {
            // Index 0 is can_invite and index 5 is can_change_invite_link, matching the write
            // order.
            val flags = parcel.createBooleanArray()!!
            return VKApiConversationAcl(flags[0], flags[1], flags[2], flags[3], flags[4], flags[5])
        }

        override fun newArray(size: Int): Array<VKApiConversationAcl?> = arrayOfNulls(size)
    }
}
