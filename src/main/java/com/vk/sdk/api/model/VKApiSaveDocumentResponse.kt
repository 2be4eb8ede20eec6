/*
 * Parses the result of saving an uploaded file, which carries a type and one matching object: a
 * document, an audio message or a graffiti. parse unwraps an optional "response" object, then the
 * type chooses which of the three fields is filled while the others stay null. The Parcel path
 * writes and reads all four fields in one order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import org.json.JSONObject

class VKApiSaveDocumentResponse : VKApiModel, Parcelable {
    var type: String? = null
    var doc: VKApiDocument? = null
    var audio: VKApiAudioMessage? = null
    var graffiti: VKApiGraffiti? = null

    constructor()

    constructor(`in`: Parcel) : this() {
        type = `in`.readString()
        doc = `in`.readParcelable(VKApiDocument::class.java.classLoader)
        audio = `in`.readParcelable(VKApiAudioMessage::class.java.classLoader)
        graffiti = `in`.readParcelable(VKApiGraffiti::class.java.classLoader)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeParcelable(doc, flags)
        dest.writeParcelable(audio, flags)
        dest.writeParcelable(graffiti, flags)
    }

    override fun parse(source: JSONObject): VKApiSaveDocumentResponse {
        // Keeps the raw source in the inherited fields property before any unwrapping.
        fields = source
        // Accepts both the wrapped form {"response": {...}} and the bare inner object.
        val response = if (source.has("response")) {
            source.optJSONObject("response")
        } else {
            source
        }
        type = response.optString("type")
        // TextUtils.equals also handles a null type; a type matching none of the three strings
        // leaves doc, audio and graffiti unset, and for type "graffiti" only the "graffiti" key is
        // read.
        when {
            TextUtils.equals(type, "doc") -> {
                doc = VKApiDocument().parse(response.optJSONObject("doc"))
            }
            TextUtils.equals(type, "audio_message") -> {
                audio = VKApiAudioMessage().parse(response.optJSONObject("audio_message"))
            }
            TextUtils.equals(type, "graffiti") -> {
                graffiti = VKApiGraffiti().parse(response.optJSONObject("graffiti"))
            }
        }

        return this
    }

    companion object CREATOR : Parcelable.Creator<VKApiSaveDocumentResponse> {
        override fun createFromParcel(`in`: Parcel): VKApiSaveDocumentResponse {
            return VKApiSaveDocumentResponse(`in`)
        }

        override fun newArray(size: Int): Array<VKApiSaveDocumentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
