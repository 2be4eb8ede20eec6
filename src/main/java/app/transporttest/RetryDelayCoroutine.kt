/*
 * Runs as a suspend block over a coroutine scope. It holds every argument that loadConfigOrDefault
 * needs, sleeps for the config's ttl in milliseconds, and then hands those same arguments back to
 * TransportTestConfigManager.
 */
package app.transporttest

import android.content.Context
import app.core.ContentType
import app.transport.test.TransportTestConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Waits for the config's ttl, then loads the default config again
internal class RetryDelayCoroutine(
    private val config: TransportTestConfig,
    private val context: Context,
    private val serviceId: String,
    private val contentType: ContentType,
    private val isRoaming: Boolean,
    private val cellMccMnc: String,
    private val simMccMnc: String,
    private val cidProvider: () -> String,
    private val background: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A ttl of zero turns the reload off, so the block finishes at once without waiting or
        // fetching.
        if (config.ttl == 0L) return
        delay(config.ttl)
        // The manager fetches again only when no config is registered for the service or the
        // stored default config has expired.
        TransportTestConfigManager.loadConfigOrDefault(context, serviceId, contentType, isRoaming, cellMccMnc, simMccMnc, cidProvider, background)
    }
}
