/*
 * Parses a profile.edit result into the changed value and an optional name request, and carries
 * both across a Parcel. parse accepts either the whole envelope or its inner response object.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * This class describes successful `profile.edit` response, including
 * changed indicator and optional nameRequest object.
 */
class VKEditProfileResponse : VKApiModel, Parcelable {
    var changed: Int = 0
    var nameRequest: VKApiUserFull.NameChangeRequest? = null // null if absent

    override fun parse(source: JSONObject): VKEditProfileResponse {
        fields = source
        // Unwraps response when present, so both {"response":{...}} and the bare object are read
        // the same way.
        val responseJson = if (source.has("response")) source.optJSONObject("response") else source
        // optInt yields 0 when changed is missing or not numeric.
        changed = responseJson.optInt("changed")
        // Without the key, nameRequest keeps its current value, which is null on a fresh instance.
        if (responseJson.has("name_request")) {
            nameRequest = VKApiUserFull.NameChangeRequest().parse(responseJson.optJSONObject("name_request"))
        }
        return this
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order must match the Parcel constructor: changed first, then nameRequest, where null is
        // written and read back as null.
        parcel.writeInt(changed)
        parcel.writeParcelable(nameRequest, flags)
    }

    constructor()

    constructor(parcel: Parcel) : this() {
        changed = parcel.readInt()
        nameRequest = parcel.readParcelable(VKApiUserFull.NameChangeRequest::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<VKEditProfileResponse> {
        override fun createFromParcel(parcel: Parcel): VKEditProfileResponse {
            return VKEditProfileResponse(parcel)
        }

        override fun newArray(size: Int): Array<VKEditProfileResponse?> {
            return arrayOfNulls(size)
        }
    }
}
