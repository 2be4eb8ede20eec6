/*
 * Pairs an ad statistics event type with its URL. Values are read from JSON through the
 * companion's parse functions and passed between Android components as a Parcelable. The type
 * crosses a Parcel as its enum ordinal, with -1 standing for null, and the Parcel constructor maps
 * that number back. writeToParcel and that constructor must therefore keep the same field order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class VKApiAdStatistics(val type: VKApiAdStatisticsType?, val url:String?) : Parcelable {

    enum class VKApiAdStatisticsType private constructor(val type: String) {
        LOAD("load"),
        IMPRESSION("impression"),
        CLICK_POST_OWNER("click_post_owner"),
        CLICK_POST_LINK("click_post_link");

        companion object {
            @JvmStatic
            fun byType(type: String?): VKApiAdStatisticsType {
                // Matches on the exact wire string. With no match, first throws
                // NoSuchElementException, which the single-object parse turns into a null type.
                return VKApiAdStatisticsType.values().first { it.type.equals(type) }
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Ordinals follow declaration order, so reordering or inserting enum entries changes how
        // already parcelled data is read back.
        dest.writeInt(type?.ordinal ?: -1)
        dest.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<VKApiAdStatistics> {
        @JvmStatic
        fun parse(jsonObject: JSONObject): VKApiAdStatistics {
            val type = try {
                VKApiAdStatistics.VKApiAdStatisticsType.byType(jsonObject.optString("type"))
            } catch (e: NoSuchElementException) {
                null
            }
            return VKApiAdStatistics(type, jsonObject.optString("url"))
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parse(array: JSONArray?): List<VKApiAdStatistics> {
            val ret = ArrayList<VKApiAdStatistics>()
            if (null != array) {
                val size = array.length()
                // getJSONObject throws JSONException when an element is not an object, so one bad
                // element aborts the whole list.
                for (i in 0..size -1) {
                    ret.add(parse(array.getJSONObject(i)))
                }
            }
            return ret
        }

        override fun createFromParcel(parcel: Parcel): VKApiAdStatistics {
            return VKApiAdStatistics(parcel)
        }

        override fun newArray(size: Int): Array<VKApiAdStatistics?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt().let { if(it != -1) VKApiAdStatistics.VKApiAdStatisticsType.values()[it] else null},
        parcel.readString()) {
    }

}
