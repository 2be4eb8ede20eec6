/*
 * Schedules one reload of the service config after the config's ttl in milliseconds, or does
 * nothing when ttl is zero.
 */
package app.transporttest

import android.content.Context
import app.transport.test.TransportTestConfig
import kotlinx.coroutines.delay

internal suspend fun serviceConfigRetryStep(
    config: TransportTestConfig,
    context: Context,
    url: String,
    force: Boolean,
    key: String,
    token: String,
    result: () -> String
) {
    // A ttl of zero means the config is not reloaded
    if (config.ttl == 0L) return
    // A negative ttl makes delay return at once, so the load runs immediately.
    delay(config.ttl)
    TransportTestConfigManager.loadServiceConfig(
        context,
        url,
        force,
        key,
        token,
        result
    )
}
