/*
 * Runs DNS, reference-host ping and bandwidth tests on an IO-dispatched scope, either continuously
 * from a config flow or as a single measurement. start keeps its launched job so stop can cancel
 * it, while startOnce does not store its job, so stop does not reach it. Each execution method
 * checks the timeout for the current foreground state, skips the run when the current network name
 * is disabled, and in periodic mode sleeps and calls itself again. A timeout of -1 disables the
 * test before it runs, and 0 ends the loop after one run.
 */
package app.transporttest

import android.content.Context
import app.transport.test.TestKind
import app.transport.test.TestType
import app.transport.test.TransportTestConfig
import app.transport.test.TransportTestConfig.Bandwidth
import app.transport.test.TransportTestConfig.Dns
import app.transport.test.TransportTestConfig.Ping
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import vigo.sdk.VigoLifecycleObserver

object TransportTestExecutor {
    /**
     * Shared by every launch here and never cancelled as a whole, so launched work continues until
     * its own job is cancelled.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Holds only the job from the latest start call; a second start overwrites it, so stop then
     * cancels only that newest job.
     */
    private var executorJob: Job? = null

    /**
     * Creates a list of tests based on a [flags]
     */
    internal fun selectTests(
        flags: Int,
    ): List<TestKind> {
        // The check order fixes the output order: DNS, service-host ping, reference-host ping,
        // bandwidth. For example, flags carrying the DNS and BANDWIDTH masks give [DNS_TEST,
        // BANDWIDTH], and flags of 0 give an empty list.
        val tests = mutableListOf<TestKind>()

        if ((flags and TestKind.DNS_TEST.mask) != 0) {
            tests.add(TestKind.DNS_TEST)
        }
        if ((flags and TestKind.PING_TEST_OF_SERVICE_HOST.mask) != 0) {
            tests.add(TestKind.PING_TEST_OF_SERVICE_HOST)
        }
        if ((flags and TestKind.PING_TEST_OF_REFERENCE_HOST.mask) != 0) {
            tests.add(TestKind.PING_TEST_OF_REFERENCE_HOST)
        }
        if ((flags and TestKind.BANDWIDTH.mask) != 0) {
            tests.add(TestKind.BANDWIDTH)
        }
        return tests
    }

    fun start(context: Context, configFlow: Flow<TransportTestConfig>) {
        // The previous executorJob is not cancelled here, only replaced.
        executorJob = scope.launch(block = StartTestsBlock(configFlow, context))
    }

    fun startOnce(context: Context, config: TransportTestConfig, onFinished: () -> Unit) {
        // onFinished is handed to the block, which owns calling it.
        scope.launch(block = SingleMeasurementBlock(config, onFinished, context))
    }

    fun stop() {
        executorJob?.cancel()
    }

    /**
     * Only this variant reports completion. It calls onFinished on each early exit (timeout -1,
     * disabled network, timeout 0), but the recursive call passes defaults, so later rounds run
     * with a no-op callback.
     */
    internal suspend fun startDnsTestExecution(context: Context, config: Dns, isPeriodic: Boolean = true, onFinished: () -> Unit = {}) {
        // The -1 check uses the timeout that matches the current foreground state, so a test can
        // be disabled in background yet run in foreground.
        if (VigoLifecycleObserver.appInForeground) {
            if (config.activeAppTimeout == -1L) { onFinished(); return }
        } else {
            if (config.inactiveAppTimeout == -1L) { onFinished(); return }
        }
        val networkType = CellSignalRecorder.currentNetworkName(context)
        // A disabled network skips only this run; in periodic mode the wait and the next round
        // still follow.
        if (!config.disabledTechnologies.contains(networkType)) {
            // start dns test
            TriggersManager.markTriggerTime()
            TransportTestLauncher.runDnsTest(context, config, onFinished)
        } else {
            onFinished()
        }
        // if we run a single test, return after running the tests
        if (!isPeriodic) {
            return
        }
        // sleep for active/inactive app timeout
        if (VigoLifecycleObserver.appInForeground) {
            val timeout = config.activeAppTimeout
            // Foreground state is read again here, so after a state change the delay uses the
            // other timeout than the gate did. For example, activeAppTimeout 60000 waits 60 s,
            // then recurses; 0 stops after one run.
            if (timeout == 0L) { onFinished(); return }
            delay(timeout)
        } else {
            val timeout = config.inactiveAppTimeout
            if (timeout == 0L) { onFinished(); return }
            delay(timeout)
        }
        // and start the test again
        startDnsTestExecution(context, config)
    }

    /**
     * Same gating and loop as the DNS variant, without a completion callback; every ping is run as
     * TestType.API_TEST.
     */
    internal suspend fun startPingTestOfRefferenceHostExecution(context: Context, config: Ping, isPeriodic: Boolean = true) {
        if (VigoLifecycleObserver.appInForeground) {
            if (config.activeAppTimeout == -1L) { return }
        } else {
            if (config.inactiveAppTimeout == -1L) { return }
        }
        val networkType = CellSignalRecorder.currentNetworkName(context)
        if (!config.disabledTechnologies.contains(networkType)) {
            // start ping test
            TriggersManager.markTriggerTime()
            TransportTestLauncher.runPingTest(config, TestType.API_TEST)
        }
        // if we run a single test, return after running the tests
        if (!isPeriodic) {
            return
        }
        // sleep for active/inactive app timeout
        if (VigoLifecycleObserver.appInForeground) {
            // The wait starts only after runPingTest returns, so the interval counts from the end
            // of each ping round.
            if (config.activeAppTimeout == 0L) { return }
            delay(config.activeAppTimeout)
        } else {
            if (config.inactiveAppTimeout == 0L) { return }
            delay(config.inactiveAppTimeout)
        }
        // and start the test again
        startPingTestOfRefferenceHostExecution(context, config)
    }

    /**
     * Mirrors the ping loop for bandwidth tests.
     */
    internal suspend fun startBandwidthTestExecution(context: Context, config: Bandwidth, isPeriodic: Boolean = true) {
        if (VigoLifecycleObserver.appInForeground) {
            if (config.activeAppTimeout == -1L) { return }
        } else {
            if (config.inactiveAppTimeout == -1L) { return }
        }
        val networkType = CellSignalRecorder.currentNetworkName(context)
        if (!config.disabledTechnologies.contains(networkType)) {
            // start bandwidth test
            TriggersManager.markTriggerTime()
            TransportTestLauncher.runBandwidthTest(config)
        }
        // if we run a single test, return after running the tests
        if (!isPeriodic) {
            return
        }
        // sleep for active/inactive app timeout
        if (VigoLifecycleObserver.appInForeground) {
            // Here too, 0 ends the loop after a single run, and any positive value waits, then
            // recurses with isPeriodic left true.
            if (config.activeAppTimeout == 0L) { return }
            delay(config.activeAppTimeout)
        } else {
            if (config.inactiveAppTimeout == 0L) { return }
            delay(config.inactiveAppTimeout)
        }
        // and start the test again
        startBandwidthTestExecution(context, config)
    }

}
