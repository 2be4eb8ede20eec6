/*
 * Typed list of VKApiCatalog items that can be built from a JSON array, a JSON object or a Parcel.
 * Each JSON path hands VKApiCatalog's class to the inherited fill, so elements are created as that
 * type. The collection overrides below only forward to VKList and change no behaviour.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray
import org.json.JSONObject

@Suppress("unused")
class VKCatalogArray : VKList<VKApiCatalog> {
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)
    /**
     * The element class is passed explicitly so fill knows what to build; the JSONObject
     * constructor does the same.
     */
    constructor(jsonArray: JSONArray) {
        fill(jsonArray, VKApiCatalog::class.java)
    }

    constructor(jsonObject: JSONObject) {
        fill(jsonObject, VKApiCatalog::class.java)
    }

    /**
     * Fills this list in place and returns the same instance, not a new list.
     */
    override fun parse(response: JSONObject): VKApiModel {
        fill(response, VKApiCatalog::class.java)
        return this
    }

    /**
     * Plain delegation to VKList, as are indexOf, lastIndexOf, removeAt, size and remove below.
     */
    override fun contains(catalog: VKApiCatalog?): Boolean {
        return super.contains(catalog)
    }

    override fun indexOf(catalog: VKApiCatalog?): Int {
        return super.indexOf(catalog)
    }

    override fun lastIndexOf(catalog: VKApiCatalog?): Int {
        return super.lastIndexOf(catalog)
    }

    override fun removeAt(index: Int): VKApiCatalog {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

    override fun remove(catalog: VKApiCatalog?): Boolean {
        return super.remove(catalog)
    }

    /**
     * A companion object named CREATOR appears to Java as the static CREATOR field that Android's
     * Parcelable lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<VKCatalogArray> {
        override fun createFromParcel(parcel: Parcel): VKCatalogArray {
            return VKCatalogArray(parcel)
        }

        override fun newArray(size: Int): Array<VKCatalogArray?> {
            return arrayOfNulls(size)
        }
    }
}
