/*
 * Holds seven integer counters read from a likes statistics object and carries them across a
 * Parcel. Each counter is a plain field, so parse, writeToParcel and the Parcel constructor walk
 * the same seven fields in the same order.
 */
package com.vk.sdk.api.model

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class VKApiLikesStatsResponse : VKApiModel, Parcelable {
    var links: Int = 0
    var market: Int = 0
    var photos: Int = 0
    var posts: Int = 0
    var videos: Int = 0
    var articles: Int = 0
    var pages: Int = 0


    constructor()
    /**
     * Reads in exactly the order writeToParcel writes: links, market, photos, posts, videos,
     * articles, pages; swapping two lines would silently swap their values.
     */
    constructor(parcel: Parcel) {
        this.links = parcel.readInt()
        this.market = parcel.readInt()
        this.photos = parcel.readInt()
        this.posts = parcel.readInt()
        this.videos = parcel.readInt()
        this.articles = parcel.readInt()
        this.pages = parcel.readInt()
    }

    constructor(from: JSONObject) {
        parse(from)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(links)
        parcel.writeInt(market)
        parcel.writeInt(photos)
        parcel.writeInt(posts)
        parcel.writeInt(videos)
        parcel.writeInt(articles)
        parcel.writeInt(pages)
    }

    override fun parse(source: JSONObject): VKApiLikesStatsResponse {
        // optInt yields 0 for a missing key, so an object holding only {"posts": 5} sets posts to
        // 5 and the other six counters to 0.
        links = source.optInt("links")
        market = source.optInt("market")
        photos = source.optInt("photos")
        posts = source.optInt("posts")
        videos = source.optInt("videos")
        articles = source.optInt("articles")
        pages = source.optInt("pages")
        return this
    }

    companion object CREATOR : Parcelable.Creator<VKApiLikesStatsResponse> {
        override fun createFromParcel(parcel: Parcel): VKApiLikesStatsResponse {
            return VKApiLikesStatsResponse(parcel)
        }

        override fun newArray(size: Int): Array<VKApiLikesStatsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
