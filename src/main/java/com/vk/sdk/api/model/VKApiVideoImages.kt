package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray

/**
 * This class represents the description of an VK object in a JSON format and
 * provides access to all list data associated with it.
 */
class VKApiVideoImages : VKApiModel, Parcelable {

    /**
     * Each parse appends to this list and never clears it.
     */
    var items: ArrayList<VKApiVideoImage> = ArrayList()

    constructor() : super()
    constructor(array: JSONArray?) {
        if (array != null) parse(array)
    }

    private constructor(parcel: Parcel) : this() {
        // Reads back exactly what writeToParcel wrote with writeList. The class loader lets the
        // VKApiVideoImage elements be recreated.
        items = parcel.readArrayList(VKApiVideoImage::class.java.classLoader) as ArrayList<VKApiVideoImage>
    }

    fun parse(from: JSONArray) {
        val size = from.length()
        // Every element must be a JSON object. Any other element makes optJSONObject return null,
        // and the !! throws, leaving the elements added before it in items.
        for (i in 0 until size) items.add(VKApiVideoImage(from.optJSONObject(i)!!))
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(items)
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VKApiVideoImages> {
        override fun createFromParcel(parcel: Parcel): VKApiVideoImages = VKApiVideoImages(parcel)
        override fun newArray(size: Int): Array<VKApiVideoImages?> = arrayOfNulls(size)
    }
}
