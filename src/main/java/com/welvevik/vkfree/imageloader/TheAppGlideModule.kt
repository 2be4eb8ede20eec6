package com.welvevik.vkfree.imageloader

import android.content.Context
import com.welvevik.vkfree.TheApp
import com.bumptech.glide.Registry
import com.bumptech.glide.b_2
import http.HttpClientOptions
import q6.h_2
import app.glide.a_2
import java.io.InputStream

class TheAppGlideModule : a_2() {
    override fun a(context: Context, glide: b_2, registry: Registry) {
        registry.r(
            h_2::class.java,
            InputStream::class.java,
            com.bumptech.glide.integration.okhttp3.a_2.a_3(
                TheApp.createHttpClientBuilder()
                    .a(HttpClientOptions(3))
                    .c()
            )
        )
    }
}
