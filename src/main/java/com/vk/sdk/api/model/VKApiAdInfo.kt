/*
 * Holds one ad's display and tracking data: the title and ids come from the response object, and
 * the age restriction, ad data, impression data, track code and statistics come from its first ad.
 * parse builds it from JSON, and the Parcel constructor and writeToParcel carry it between Android
 * components using the same field order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

data class VKApiAdInfo(val adsTitle: String?, val adsId1: String?, val adsId2: String?,
                       val ageRestriction: String?, val adData: String?, val adDataImpression: String?,
                       val trackCode: String?, val statistics: List<VKApiAdStatistics>) : Parcelable {

    /**
     * Reads the fields back in exactly writeToParcel's order; the !! holds because writeToParcel
     * always writes the non-null statistics list.
     */
    @Suppress("DEPRECATION")
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.createTypedArrayList(VKApiAdStatistics)!!)

    /**
     * Strings are read back by position, so any reordering or added write here must be mirrored in
     * the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(adsTitle)
        dest.writeString(adsId1)
        dest.writeString(adsId2)
        dest.writeString(ageRestriction)
        dest.writeString(adData)
        dest.writeString(adDataImpression)
        dest.writeString(trackCode)
        dest.writeTypedList(statistics)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VKApiAdInfo) return false

        if (adsTitle != other.adsTitle) return false
        if (adsId1 != other.adsId1) return false
        if (adsId2 != other.adsId2) return false
        if (ageRestriction != other.ageRestriction) return false
        if (adData != other.adData) return false
        if (adDataImpression != other.adDataImpression) return false
        if (trackCode != other.trackCode) return false
        if (statistics != other.statistics) return false

        return true
    }

    override fun hashCode(): Int {
        var result = adsTitle?.hashCode() ?: 0
        result = 31 * result + (adsId1?.hashCode() ?: 0)
        result = 31 * result + (adsId2?.hashCode() ?: 0)
        result = 31 * result + (ageRestriction?.hashCode() ?: 0)
        result = 31 * result + (adData?.hashCode() ?: 0)
        result = 31 * result + (adDataImpression?.hashCode() ?: 0)
        result = 31 * result + (trackCode?.hashCode() ?: 0)
        result = 31 * result + statistics.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<VKApiAdInfo> {

        @JvmStatic
        @Throws(JSONException::class)
        fun parse(jsonObject: JSONObject): VKApiAdInfo =
                with(jsonObject.getJSONArray("ads").getJSONObject(0)) {
                    // jsonObject is named explicitly so the title and both ids come from the outer
                    // response, while the unqualified calls read the first ad.
                    VKApiAdInfo(jsonObject.optString("ads_title"), jsonObject.optString("ads_id1"),
                            jsonObject.optString("ads_id2"), optString("age_restriction"), optString("ad_data"),
                            optString("ad_data_impression"), optJSONObject("post").optString("track_code"),
                            VKApiAdStatistics.parse(optJSONArray("statistics")))
                }

        override fun createFromParcel(source: Parcel): VKApiAdInfo = VKApiAdInfo(source)
        override fun newArray(size: Int): Array<VKApiAdInfo?> = arrayOfNulls(size)

    }

}
