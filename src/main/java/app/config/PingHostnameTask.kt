/*
 * Pings one reference host by name on the IO dispatcher and records the outcome in a shared result
 * list. invoke launches the work and returns its Job at once. Inside the job, the ping result is
 * converted, appended to the list if present, and reported to the listener even when null. Only
 * then is the shared pending-test counter lowered by one.
 */
package app.config

import app.transport.result.HostListListener
import app.transport.result.ReferenceHostResult
import app.transport.result.ReferenceHostResults
import app.transport.test.TestKind
import app.transport.test.TestType
import app.transport.test.TransportTestConfig
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class PingHostnameTask(
    private val kind: TestType,
    private val hostname: String,
    private val pingRequest: TransportTestConfig.Ping,
    private val listener: HostListListener?,
    private val hostResults: AtomicReference<MutableList<ReferenceHostResult>?>,
    private val leftTestAmount: ReadWriteProperty<Any?, Int>
) : suspend (CoroutineScope) -> Job {

    override suspend fun invoke(scope: CoroutineScope): Job {
        return scope.launch(Dispatchers.IO) {
            val res = TransportTester.runPingTest(
                kind,
                TestKind.PING_TEST_OF_REFERENCE_HOST,
                hostname,
                pingRequest.stopAmount
            )
            val hostResult = res?.let { ReferenceHostResults.fromPingResult(it, hostname) }
            if (hostResult != null) {
                // The shared reference must already hold a list before the job runs; if it is null
                // this throws, and the counter below is never lowered.
                hostResults.get()!!.add(hostResult)
            }
            listener?.onHostResult(hostResult)
            // Locking on the shared delegate makes the read and the write one step, so parallel
            // tasks cannot lose a decrement; with three tasks the count goes 3, 2, 1, 0 in some
            // order.
            synchronized(leftTestAmount) {
                TransportTester.setLeftTestAmount(
                    leftTestAmount,
                    TransportTester.getLeftTestAmount(leftTestAmount) - 1
                )
            }
        }
    }
}
