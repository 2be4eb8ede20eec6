@file:JvmName("ProxyFinder")

package io.ktor.client.engine.cio

import java.net.Proxy
import java.net.ProxySelector
import java.net.URISyntaxException

import io.ktor.http.Url
import io.ktor.http.toURI

/**
 * Find proxy for given [url] using [ProxySelector].
 * Returns null when the only choice is a direct connection.
 */
internal fun findProxy(url: Url): Proxy? {
    // A URL that cannot become a URI is treated as needing no proxy.
    val uri = try {
        url.toURI()
    } catch (cause: URISyntaxException) {
        null
    } ?: return null

    val proxies = ProxySelector.getDefault().select(uri)
    if (proxies.isEmpty()) return null

    val proxy = proxies.first()
    // Only a lone DIRECT entry maps to null; otherwise the first entry is returned, even if
    // DIRECT.
    return if (proxies.size == 1 && proxy.type() == Proxy.Type.DIRECT) {
        null
    } else {
        proxy
    }
}
