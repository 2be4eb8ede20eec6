/*
 * List of VKApiPage items filled from a JSON array, a JSON object or a Parcel. Each JSON route
 * passes VKApiPage's class to the inherited fill, which decides how entries are made. The
 * collection overrides below only call through to VKList.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray
import org.json.JSONObject

@Suppress("unused")
class VKPagesArray : VKList<VKApiPage> {
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)
    /**
     * Passing the class tells fill which model type to create for each entry.
     */
    constructor(jsonArray: JSONArray) {
        fill(jsonArray, VKApiPage::class.java)
    }

    constructor(jsonObject: JSONObject) {
        fill(jsonObject, VKApiPage::class.java)
    }

    /**
     * Refills this same instance and returns it instead of creating a new list.
     */
    override fun parse(response: JSONObject): VKApiModel {
        fill(response, VKApiPage::class.java)
        return this
    }

    /**
     * Delegates to VKList unchanged; so do the other overrides down to remove.
     */
    override fun contains(page: VKApiPage?): Boolean {
        return super.contains(page)
    }

    override fun indexOf(page: VKApiPage?): Int {
        return super.indexOf(page)
    }

    override fun lastIndexOf(page: VKApiPage?): Int {
        return super.lastIndexOf(page)
    }

    override fun removeAt(index: Int): VKApiPage {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

    override fun remove(page: VKApiPage?): Boolean {
        return super.remove(page)
    }

    /**
     * Named companion CREATOR gives Java the static CREATOR field that Android reads to unparcel.
     */
    companion object CREATOR : Parcelable.Creator<VKPagesArray> {
        override fun createFromParcel(parcel: Parcel): VKPagesArray {
            return VKPagesArray(parcel)
        }

        override fun newArray(size: Int): Array<VKPagesArray?> {
            return arrayOfNulls(size)
        }
    }
}
