/*
 * Waits for the shared refresh interval, then asks TransportTestConfigManager to load the service
 * config.
 */
package app.transporttest

import android.content.Context
import kotlinx.coroutines.delay

internal suspend fun serviceConfigLoadStep(
    context: Context,
    url: String,
    force: Boolean,
    key: String,
    token: String,
    result: () -> String
) {
    // The wait comes first, so cancelling during it skips the load.
    delay(TransportTestConfigManager.refreshIntervalMs)
    TransportTestConfigManager.loadServiceConfig(
        context,
        url,
        force,
        key,
        token,
        result
    )
}
