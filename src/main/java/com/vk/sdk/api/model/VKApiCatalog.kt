/*
 * Models a catalog entry with an id, type, title, icon and banner URLs, author, genre, counters
 * and flags. Fields are filled one by one from a JSON object and passed between Android components
 * through a Parcel. The JSON constructor delegates to parse, which can also refill an existing
 * instance and returns it for chaining. writeToParcel and the Parcel constructor list the same
 * fields in the same order. Any field added to one must go at the same position in the other, or
 * every later value is read into the wrong field.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class VKApiCatalog() : VKApiModel(), Identifiable {

    /**
     * Exposes the mutable _id read-only for Identifiable, so a change to _id shows through id at
     * once.
     */
    override val id: Int get()= this._id
    var _id = 0
    var _type: String?= null
    var title: String? = null
    var icon_139: String? = null
    var icon_150: String? = null
    var icon_278: String? = null
    var icon_75: String? = null
    var author_group = 0
    var author_url: String? = null
    var banner_1120: String? = null
    var banner_560: String? = null
    var description: String? = null
    var icon_16: String? = null
    var push_enabled = 0
    var screen_orientation = 0
    /**
     * Stays null until parse or the Parcel constructor sets it.
     */
    var friends: IntArray? = null
    var genre: String? = null
    var genre_id :Int = 0
    var is_in_catalog = 0
    var installed = 0
    var leaderboard_type = 0
    var members_count = 0
    var platform_id: String? = null
    var published_date =0
    var screen_name:String?= null
    var section: String? = null
    var hide_tabbar = 0


    constructor(response: JSONObject) : this() {
        parse(response)
    }

    override fun parse(from: JSONObject): VKApiCatalog {
        // Numeric keys use optInt, so a missing or unparsable value becomes 0 instead of throwing.
        this._id = from.optInt("id")
        // optString does not return null for a missing key, so after parse these String fields are
        // non-null even though they are declared nullable.
        this._type = from.optString("type")
        this.title = from.optString("title")
        this.icon_139 = from.optString("icon_139")
        this.icon_150 = from.optString("icon_150")
        this.icon_278 = from.optString("icon_278")
        this.icon_75 = from.optString("icon_75")
        this.author_group = from.optInt("author_group")
        this.author_url = from.optString("author_url")
        this.banner_1120 = from.optString("banner_1120")
        this.banner_560 = from.optString("banner_560")
        this.description = from.optString("description")
        this.icon_16 = from.optString("icon_16")
        this.push_enabled = from.optInt("push_enabled")
        this.screen_orientation = from.optInt("screen_orientation")
        // This is the only array field; how a missing friends key is handled is left to
        // ParseUtils.
        this.friends = ParseUtils.parseIntArray(from.optJSONArray("friends"))
        this.genre = from.optString("genre")
        this.genre_id = from.optInt("genre_id")
        this.is_in_catalog = from.optInt("is_in_catalog")
        this.installed = from.optInt("installed")
        this.leaderboard_type = from.optInt("leaderboard_type")
        this.members_count = from.optInt("members_count")
        this.platform_id = from.optString("platform_id")
        this.published_date = from.optInt("published_date")
        this.screen_name = from.optString("screen_name")
        this.section = from.optString("section")
        this.hide_tabbar= from.optInt("hide_tabbar")

        // Returning this lets callers chain on a freshly built or reused instance.
        return this
    }


    constructor(parcel: Parcel) : this() {
        _id = parcel.readInt()
        _type = parcel.readString()
        title = parcel.readString()
        icon_139 = parcel.readString()
        icon_150 = parcel.readString()
        icon_278 = parcel.readString()
        icon_75 = parcel.readString()
        author_group = parcel.readInt()
        author_url = parcel.readString()
        banner_1120 = parcel.readString()
        banner_560 = parcel.readString()
        description = parcel.readString()
        icon_16 = parcel.readString()
        push_enabled = parcel.readInt()
        screen_orientation = parcel.readInt()
        // createIntArray pairs with writeIntArray, which stores the length ahead of the values.
        // When a null array was written, it reads back null.
        friends = parcel.createIntArray()
        genre = parcel.readString()
        genre_id = parcel.readInt()
        is_in_catalog= parcel.readInt()
        installed = parcel.readInt()
        leaderboard_type = parcel.readInt()
        members_count = parcel.readInt()
        platform_id=parcel.readString()
        published_date=parcel.readInt()
        screen_name = parcel.readString()
        section = parcel.readString()
        hide_tabbar = parcel.readInt()
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this._id)
        dest.writeString(this._type)
        dest.writeString(title)
        dest.writeString(icon_139)
        dest.writeString(icon_150)
        dest.writeString(icon_278)
        dest.writeString(icon_75)
        dest.writeInt(author_group)
        dest.writeString(author_url)
        dest.writeString(banner_1120)
        dest.writeString(banner_560)
        dest.writeString(description)
        dest.writeString(icon_16)
        dest.writeInt(push_enabled)
        dest.writeInt(screen_orientation)
        dest.writeIntArray(friends)
        dest.writeString(genre)
        dest.writeInt(genre_id)
        dest.writeInt(is_in_catalog)
        dest.writeInt(installed)
        dest.writeInt(leaderboard_type)
        dest.writeInt(members_count)
        dest.writeString(platform_id)
        dest.writeInt(published_date)
        dest.writeString(screen_name)
        dest.writeString(section)
        dest.writeInt(hide_tabbar)
    }

    /**
     * No file descriptors are parcelled, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        var CREATOR: Parcelable.Creator<VKApiCatalog>
                = object : Parcelable.Creator<VKApiCatalog> {
            override fun createFromParcel(source: Parcel): VKApiCatalog {
                return VKApiCatalog(source)
            }

            override fun newArray(size: Int): Array<VKApiCatalog?> {
                return arrayOfNulls(size)
            }
        }
    }

}
