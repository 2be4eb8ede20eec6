/*
 * Collects per-attachment-type counters for a dialog, plus message counters, and converts them
 * between JSON, Parcels and a semicolon-separated string. parse(JSONObject) fills the eight
 * attachment stats and messages; the five other counters are set only by the string parser, direct
 * assignment or clearMat. toString writes 22 fields that CREATOR.parse(String) reads back, so the
 * field order in those two methods must stay identical.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class VKApiDialogStatsAttachmentResponse : VKApiModel, Parcelable {
    var photo: VKApiAttachmentStat? = null
    var video: VKApiAttachmentStat? = null
    var audio: VKApiAttachmentStat? = null
    var link: VKApiAttachmentStat? = null
    var doc: VKApiAttachmentStat? = null
    var gifts: VKApiAttachmentStat? = null
    var market: VKApiAttachmentStat? = null
    var wall: VKApiAttachmentStat? = null
    /**
     * Counter read from the JSON "messages" key; it is also field 16 of the string form.
     */
    var messages: Int = 0
    /**
     * These five counters are never set from JSON; they travel only through the string form
     * (fields 17 to 21) and the Parcel.
     */
    var messagesText: Int = 0
    var offensive: Int = 0
    var offensiveOut: Int = 0
    var startMessageId: Int = 0
    var downloadProgress: Int = 0

    constructor()

    constructor(from: JSONObject) {
        parse(from)
    }

    /**
     * Zeroes the five counters that are not read from JSON, leaving the eight attachment stats and
     * messages as they were.
     */
    fun clearMat() {
        messagesText = 0
        offensive = 0
        offensiveOut = 0
        startMessageId = 0
        downloadProgress = 0
    }

    /**
     * Joins 22 values with ';': count then id for each of the eight attachment types, then
     * messages and the five other counters. A null attachment prints "null" twice, which
     * CREATOR.parse cannot turn into an Int, so it returns null.
     */
    override fun toString(): String {
        return photo?.count.toString() + ';' +
                photo?.id.toString() + ';' +
                video?.count.toString() + ';' +
                video?.id.toString() + ';' +
                audio?.count.toString() + ';' +
                audio?.id.toString() + ';' +
                link?.count.toString() + ';' +
                link?.id.toString() + ';' +
                doc?.count.toString() + ';' +
                doc?.id.toString() + ';' +
                gifts?.count.toString() + ';' +
                gifts?.id.toString() + ';' +
                market?.count.toString() + ';' +
                market?.id.toString() + ';' +
                wall?.count.toString() + ';' +
                wall?.id.toString() + ';' +
                messages.toString() + ';' +
                messagesText.toString() + ';' +
                offensive.toString() + ';' +
                offensiveOut.toString() + ';' +
                startMessageId.toString() + ';' +
                downloadProgress.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun parse(source: JSONObject): VKApiDialogStatsAttachmentResponse {
        // A missing or non-object key yields a zero stat rather than null, so after parse no
        // attachment field is null and toString prints only numbers.
        photo = source.optJSONObject("photo")?.let { VKApiAttachmentStat(it) } ?: VKApiAttachmentStat(0, 0)
        video = source.optJSONObject("video")?.let { VKApiAttachmentStat(it) } ?: VKApiAttachmentStat(0, 0)
        audio = source.optJSONObject("audio")?.let { VKApiAttachmentStat(it) } ?: VKApiAttachmentStat(0, 0)
        link = source.optJSONObject("link")?.let { VKApiAttachmentStat(it) } ?: VKApiAttachmentStat(0, 0)
        doc = source.optJSONObject("doc")?.let { VKApiAttachmentStat(it) } ?: VKApiAttachmentStat(0, 0)
        gifts = source.optJSONObject("gifts")?.let { VKApiAttachmentStat(it) } ?: VKApiAttachmentStat(0, 0)
        market = source.optJSONObject("market")?.let { VKApiAttachmentStat(it) } ?: VKApiAttachmentStat(0, 0)
        wall = source.optJSONObject("wall")?.let { VKApiAttachmentStat(it) } ?: VKApiAttachmentStat(0, 0)
        messages = source.optInt("messages")
        return this
    }

    /**
     * Eight nullable parcelables, then six ints; the Parcel constructor must read them back in
     * exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(photo, flags)
        parcel.writeParcelable(video, flags)
        parcel.writeParcelable(audio, flags)
        parcel.writeParcelable(link, flags)
        parcel.writeParcelable(doc, flags)
        parcel.writeParcelable(gifts, flags)
        parcel.writeParcelable(market, flags)
        parcel.writeParcelable(wall, flags)
        parcel.writeInt(messages)
        parcel.writeInt(messagesText)
        parcel.writeInt(offensive)
        parcel.writeInt(offensiveOut)
        parcel.writeInt(startMessageId)
        parcel.writeInt(downloadProgress)
    }

    constructor(parcel: Parcel) {
        photo = parcel.readParcelable(VKApiAttachmentStat::class.java.classLoader)
        video = parcel.readParcelable(VKApiAttachmentStat::class.java.classLoader)
        audio = parcel.readParcelable(VKApiAttachmentStat::class.java.classLoader)
        link = parcel.readParcelable(VKApiAttachmentStat::class.java.classLoader)
        doc = parcel.readParcelable(VKApiAttachmentStat::class.java.classLoader)
        gifts = parcel.readParcelable(VKApiAttachmentStat::class.java.classLoader)
        market = parcel.readParcelable(VKApiAttachmentStat::class.java.classLoader)
        wall = parcel.readParcelable(VKApiAttachmentStat::class.java.classLoader)
        messages = parcel.readInt()
        messagesText = parcel.readInt()
        offensive = parcel.readInt()
        offensiveOut = parcel.readInt()
        startMessageId = parcel.readInt()
        downloadProgress = parcel.readInt()
    }

    companion object CREATOR : Parcelable.Creator<VKApiDialogStatsAttachmentResponse> {
        override fun createFromParcel(parcel: Parcel): VKApiDialogStatsAttachmentResponse {
            return VKApiDialogStatsAttachmentResponse(parcel)
        }

        /**
         * Rebuilds an instance from toString output. Malformed input gives null instead of
         * throwing, except a null str, which fails at !! before the try.
         */
        fun parse(str: String?): VKApiDialogStatsAttachmentResponse? {
            val values = str!!.split(";")
            return try {
                // 17 fields carry only the attachments and messages, leaving the five other
                // counters at 0; 22 fields are the full toString form. Any other count, for
                // example 18, returns null.
                if (values.size != 17 && values.size != 22) {
                    return null
                }

                val stat = VKApiDialogStatsAttachmentResponse()
                // Values 0 and 1 go to photo, 2 and 3 to video, and so on up to 14 and 15 for
                // wall, matching the pair order toString writes.
                stat.photo = VKApiAttachmentStat(values[0].toInt(), values[1].toInt())
                stat.video = VKApiAttachmentStat(values[2].toInt(), values[3].toInt())
                stat.audio = VKApiAttachmentStat(values[4].toInt(), values[5].toInt())
                stat.link = VKApiAttachmentStat(values[6].toInt(), values[7].toInt())
                stat.doc = VKApiAttachmentStat(values[8].toInt(), values[9].toInt())
                stat.gifts = VKApiAttachmentStat(values[10].toInt(), values[11].toInt())
                stat.market = VKApiAttachmentStat(values[12].toInt(), values[13].toInt())
                stat.wall = VKApiAttachmentStat(values[14].toInt(), values[15].toInt())
                stat.messages = values[16].toInt()

                if (values.size == 22) {
                    stat.messagesText = values[17].toInt()
                    stat.offensive = values[18].toInt()
                    stat.offensiveOut = values[19].toInt()
                    stat.startMessageId = values[20].toInt()
                    stat.downloadProgress = values[21].toInt()
                }

                stat
            } catch (e: Exception) {
                null
            }
        }

        override fun newArray(size: Int): Array<VKApiDialogStatsAttachmentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
