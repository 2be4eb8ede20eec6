/*
 * When invoked, runs one ping through TransportTester.runPingTest with the given type, kind, host
 * and port, and discards both its result and any exception it throws.
 */
package app.config

import app.transport.test.TestKind
import app.transport.test.TestType
import kotlinx.coroutines.CoroutineScope

internal class PingTaskCoroutine(
    private val test: TestType,
    private val kind: TestKind,
    private val host: String,
    private val port: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Failures are swallowed, the result is not used
        kotlin.runCatching {
            TransportTester.runPingTest(test, kind, host, port)
        }
    }
}
