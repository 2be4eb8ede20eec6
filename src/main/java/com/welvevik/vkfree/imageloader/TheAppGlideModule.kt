/*
 * Makes Glide fetch every GlideUrl as an InputStream through OkHttp, replacing the default network
 * loader with one built on the app's shared client builder plus an HttpClientOptions(3)
 * interceptor.
 */
package com.welvevik.vkfree.imageloader

import android.content.Context
import com.welvevik.vkfree.TheApp
import com.bumptech.glide.Registry
import com.bumptech.glide.Glide
import http.HttpClientOptions
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

class TheAppGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(
                TheApp.createHttpClientBuilder()
                    .addInterceptor(HttpClientOptions(3))
                    .build()
            )
        )
    }
}
