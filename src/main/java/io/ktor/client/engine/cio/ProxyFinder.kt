@file:JvmName("ProxyFinder")

package io.ktor.client.engine.cio

import java.net.Proxy
import java.net.ProxySelector
import java.net.URISyntaxException

import yg.b1_2
import yg.r0_2
import yh.r_2

/**
 * Find proxy for given [url] using [ProxySelector].
 * Returns null when the only choice is a direct connection.
 */
internal fun findProxy(url: b1_2): Proxy? {
    val uri = try {
        r0_2.a(url)
    } catch (cause: URISyntaxException) {
        null
    } ?: return null

    val proxies = ProxySelector.getDefault().select(uri)
    if (proxies.isEmpty()) return null

    val proxy = r_2.l0(proxies)
    return if (proxies.size == 1 && proxy.type() == Proxy.Type.DIRECT) {
        null
    } else {
        proxy
    }
}
