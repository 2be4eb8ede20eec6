/*
 * Represents one conversation member, filled in place by parse from JSON and copied across
 * processes through Parcel, with id exposing member_id for Identifiable. Only the six scalar
 * fields are parcelled; the raw JSON kept in fields is not, so an instance rebuilt from a parcel
 * carries none of it.
 */
package com.vk.sdk.api.model.conversation

import android.os.Parcel
import android.os.Parcelable

import com.vk.sdk.api.model.Identifiable
import com.vk.sdk.api.model.VKApiModel

import org.json.JSONObject

class VKApiConversationMember() : VKApiModel(), Identifiable, Parcelable {

    var member_id: Int = 0
    var invited_by: Int = 0
    var join_date: Int = 0
    var is_admin: Boolean = false
    var can_kick: Boolean = false
    var is_owner: Boolean = false

    override val id: Int
        get() = member_id

    /**
     * Parse JSONObject to VKApiModel instance.
     * @param from JSONObject with fields.
     * @return parsed instance of VKApiModel
     */
    override fun parse(from: JSONObject): VKApiModel {
        // Keeps the raw object on the inherited fields before reading the values; each absent key
        // leaves 0 or false.
        fields = from
        member_id = from.optInt("member_id")
        invited_by = from.optInt("invited_by")
        join_date = from.optInt("join_date")
        is_admin = from.optBoolean("is_admin")
        can_kick = from.optBoolean("can_kick")
        is_owner = from.optBoolean("is_owner")
        return this
    }

    /**
     * Three ints, then three flag bytes of 1 or 0; the Parcel constructor reads them back in this
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(member_id)
        parcel.writeInt(invited_by)
        parcel.writeInt(join_date)
        parcel.writeByte((if (is_admin) 1 else 0).toByte())
        parcel.writeByte((if (can_kick) 1 else 0).toByte())
        parcel.writeByte((if (is_owner) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Runs the no-arg constructor first so the defaults are set, then overwrites every field from
     * the parcel.
     */
    constructor(parcel: Parcel) : this() {
        member_id = parcel.readInt()
        invited_by = parcel.readInt()
        join_date = parcel.readInt()
        is_admin = parcel.readByte().toInt() == 1
        can_kick = parcel.readByte().toInt() == 1
        is_owner = parcel.readByte().toInt() == 1
    }


    companion object CREATOR : Parcelable.Creator<VKApiConversationMember> {
        override fun createFromParcel(parcel: Parcel): VKApiConversationMember {
            return VKApiConversationMember(parcel)
        }

        override fun newArray(size: Int): Array<VKApiConversationMember?> {
            return arrayOfNulls(size)
        }
    }


}
