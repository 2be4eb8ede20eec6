/*
 * Adapts a ping configuration into a suspending block that runs the periodic reference-host ping
 * loop in TransportTestExecutor; the scope argument is unused.
 */
package app.transporttest

import android.content.Context
import app.transport.test.TransportTestConfig.Ping
import kotlinx.coroutines.CoroutineScope

internal class PingReferenceHostCoroutine(
    private val context: Context,
    private val config: Ping
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        TransportTestExecutor.startPingTestOfRefferenceHostExecution(context, config)
    }

}
