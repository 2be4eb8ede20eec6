/*
 * Pings one reference host given as an address, on the IO dispatcher, and records the outcome in
 * the shared result list. invoke returns the launched Job immediately. Inside the job, the
 * address's host name is both the ping target and the label on the result. A non-null result is
 * appended to the list, and the listener hears either the result or null. The shared pending-test
 * counter is lowered by one at the end.
 */
package app.config

import app.transport.result.HostListListener
import app.transport.result.ReferenceHostResult
import app.transport.result.ReferenceHostResults
import app.transport.test.TestKind
import app.transport.test.TestType
import app.transport.test.TransportTestConfig
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class PingReferenceHostTask(
    private val testType: TestType,
    private val address: InetAddress,
    private val pingRequest: TransportTestConfig.Ping,
    private val listener: HostListListener?,
    private val leftTestAmount: ReadWriteProperty<Any?, Int>,
    private val hostResults: AtomicReference<MutableList<ReferenceHostResult>?>
) : suspend (CoroutineScope) -> Job {

    override suspend fun invoke(scope: CoroutineScope): Job {
        return scope.launch(Dispatchers.IO) {
            // The address must be an Inet4Address; any other InetAddress makes this cast throw
            // inside the launched job.
            val address = address as Inet4Address
            val host = address.hostName ?: run {
                synchronized(leftTestAmount) {
                    TransportTester.setLeftTestAmount(
                        leftTestAmount,
                        TransportTester.getLeftTestAmount(leftTestAmount) - 1
                    )
                }
                return@launch
            }
            val res = TransportTester.runPingTest(
                testType,
                TestKind.PING_TEST_OF_REFERENCE_HOST,
                host,
                pingRequest.stopAmount
            )
            val hostResult = res?.let { ReferenceHostResults.fromPingResult(it, address.hostName) }
            if (hostResult != null) {
                // The shared reference must already hold a list; if it is null this throws before
                // the counter is lowered.
                hostResults.get()!!.add(hostResult)
            }
            listener?.onHostResult(hostResult)
            synchronized(leftTestAmount) {
                TransportTester.setLeftTestAmount(
                    leftTestAmount,
                    TransportTester.getLeftTestAmount(leftTestAmount) - 1
                )
            }
        }
    }
}
