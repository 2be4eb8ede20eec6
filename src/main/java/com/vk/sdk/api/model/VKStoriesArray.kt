/*
 * List of VKApiStory items created from a JSON array, a JSON object or a Parcel. Both JSON
 * constructors and parse hand VKApiStory's class to the inherited fill, so entries are built as
 * that type. The collection overrides below add nothing beyond calling VKList.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONArray
import org.json.JSONObject

@Suppress("unused")
class VKStoriesArray : VKList<VKApiStory> {
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)
    /**
     * The class argument selects the model type that fill instantiates.
     */
    constructor(jsonArray: JSONArray) {
        fill(jsonArray, VKApiStory::class.java)
    }

    constructor(jsonObject: JSONObject) {
        fill(jsonObject, VKApiStory::class.java)
    }

    /**
     * Works on this instance in place and returns it, so the result is never a separate list.
     */
    override fun parse(response: JSONObject): VKApiModel {
        fill(response, VKApiStory::class.java)
        return this
    }

    /**
     * Only forwards to VKList, like indexOf, lastIndexOf, removeAt, size and remove.
     */
    override fun contains(story: VKApiStory?): Boolean {
        return super.contains(story)
    }

    override fun indexOf(story: VKApiStory?): Int {
        return super.indexOf(story)
    }

    override fun lastIndexOf(story: VKApiStory?): Int {
        return super.lastIndexOf(story)
    }

    override fun removeAt(index: Int): VKApiStory {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

    override fun remove(story: VKApiStory?): Boolean {
        return super.remove(story)
    }

    /**
     * Naming the companion CREATOR exposes it to Java as the static field Android's Parcelable
     * lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<VKStoriesArray> {
        override fun createFromParcel(parcel: Parcel): VKStoriesArray {
            return VKStoriesArray(parcel)
        }

        override fun newArray(size: Int): Array<VKStoriesArray?> {
            return arrayOfNulls(size)
        }
    }
}
