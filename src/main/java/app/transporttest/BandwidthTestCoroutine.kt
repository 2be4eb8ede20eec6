/*
 * Wraps a bandwidth configuration as a suspending block whose invocation runs the periodic
 * bandwidth test loop in TransportTestExecutor, ignoring the given scope.
 */
package app.transporttest

import android.content.Context
import app.transport.test.TransportTestConfig.Bandwidth
import kotlinx.coroutines.CoroutineScope

internal class BandwidthTestCoroutine(
    private val context: Context,
    private val config: Bandwidth
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        TransportTestExecutor.startBandwidthTestExecution(context, config)
    }
}
