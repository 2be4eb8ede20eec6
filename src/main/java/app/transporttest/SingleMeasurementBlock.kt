/*
 * Runs one measurement pass for a single configuration. It decodes the test mask into test kinds
 * and launches one coroutine for each kind whose configuration section is present. A copy of the
 * selected kinds serves as a pending set shared by those coroutines. Each coroutine removes its
 * own kind when its test finishes, and the removal that empties the set calls onDone.
 */
package app.transporttest

import android.content.Context
import app.util.AppLog
import app.transport.test.TestKind
import app.transport.test.TransportTestConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the tests of one configuration once and calls [onDone] when the tracked tests have finished.
 */
internal class SingleMeasurementBlock(
    private val testConfiguration: TransportTestConfig,
    private val onDone: () -> Unit,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The decoded kinds decide which branches of the when below run.
        val testsToRun = TransportTestExecutor.selectTests(testConfiguration.test.toInt())

        // The pending set is kept separate from testsToRun, so removals never change the
        // collection that forEach is iterating.
        val list = ArrayList<TestKind>()
        list.addAll(testsToRun)
        AppLog.log("Tests starter for trigger", testsToRun.toString())

        // With nothing selected, no coroutine is launched and no removal could ever empty the
        // pending set, so onDone is called here directly.
        if (testsToRun.isEmpty()) {
            onDone()
            return
        }

        testsToRun.forEach { kind ->
            when (kind) {
                TestKind.DNS_TEST -> {
                    testConfiguration.dns?.let {
                        scope.launch {
                            // The DNS test reports completion through a callback rather than by
                            // returning, so the removal happens inside that callback.
                            TransportTestExecutor.startDnsTestExecution(context, it, false) {
                                list.remove(kind)
                                if (list.isEmpty()) {
                                    onDone()
                                }
                            }
                        }
                    }
                }
                TestKind.PING_TEST_OF_REFERENCE_HOST -> {
                    testConfiguration.ping?.let {
                        scope.launch {
                            // The removal follows the suspend call, so it runs only after the ping
                            // execution has returned.
                            TransportTestExecutor.startPingTestOfRefferenceHostExecution(context, it, false)
                            list.remove(kind)
                            if (list.isEmpty()) {
                                onDone()
                            }
                        }
                    }
                }
                TestKind.BANDWIDTH -> {
                    testConfiguration.bandwidth?.let {
                        scope.launch {
                            TransportTestExecutor.startBandwidthTestExecution(context, it, false)
                            list.remove(kind)
                            if (list.isEmpty()) {
                                onDone()
                            }
                        }
                    }

                }
                else -> Unit
            }
        }
    }
}
