/*
 * When invoked, runs TransportTester.runTests with the bandwidth section of the config and does
 * nothing if that section is null; the scope is not used.
 */
package app.config

import app.transport.test.TransportTestConfig
import kotlinx.coroutines.CoroutineScope

internal class RunHostTransportTestCoroutine(
    private val config: TransportTestConfig
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val bandwidth = config.bandwidth
        if (bandwidth != null) {
            TransportTester.runTests(bandwidth)
        }
    }
}
