/*
 * Narrows a VKList to VKApiConversationMember elements, adding constructors that fill it from a
 * JSON array, a JSON object or a Parcel, and a CREATOR so it can be nested as a Parcelable inside
 * VKApiConversationMembers.
 */
package com.vk.sdk.api.model.conversation

import android.os.Parcel
import android.os.Parcelable

import com.vk.sdk.api.model.VKApiModel
import com.vk.sdk.api.model.VKList

import org.json.JSONArray
import org.json.JSONObject

class VKApiConversationMembersArray : VKList<VKApiConversationMember> {
    constructor() : super()

    constructor(`in`: Parcel) : super(`in`)

    constructor(jsonArray: JSONArray) : super() {
        fill(jsonArray, VKApiConversationMember::class.java)
    }

    constructor(jsonObject: JSONObject) : super() {
        fill(jsonObject, VKApiConversationMember::class.java)
    }

    /**
     * Refills this list in place from the response, building each element from
     * VKApiConversationMember, and returns the same instance.
     */
    override fun parse(response: JSONObject): VKApiModel {
        fill(response, VKApiConversationMember::class.java)
        return this
    }

    /**
     * This and the following overrides pass each call through to VKList unchanged, keeping the
     * member element type in their signatures.
     */
    override operator fun contains(element: VKApiConversationMember): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: VKApiConversationMember): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: VKApiConversationMember): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: VKApiConversationMember): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): VKApiConversationMember {
        // The value from VKList is cast to the member type before it is returned.
        return super.removeAt(index) as VKApiConversationMember
    }

    override val size: Int
        get() = super.size

    companion object CREATOR : Parcelable.Creator<VKApiConversationMembersArray> {
        override fun createFromParcel(parcel: Parcel): VKApiConversationMembersArray {
            return VKApiConversationMembersArray(parcel)
        }

        override fun newArray(size: Int): Array<VKApiConversationMembersArray?> {
            return arrayOfNulls(size)
        }
    }
}
