/*
 * Captures the settings of one bandwidth test and, when invoked as a suspending function, passes
 * all eight of them unchanged and in the same order to TransportTester.runBandwidthTestDefault.
 */
package app.config

import app.network.NetworkInfo
import app.transport.result.BandwidthResultListener
import app.transport.test.TransportTestConfig
import kotlinx.coroutines.CoroutineScope

internal class BandwidthTestCoroutine(
    private val bandwidth: TransportTestConfig.Bandwidth,
    private val testDownload: Boolean,
    private val userListener: UserListener,
    private val testAllBandwidthTests: Boolean,
    private val notifyStartEnd: Boolean,
    private val bandwidthTestCheckCellular: Boolean,
    private val leftTestAmount: NetworkInfo.State?,
    private val runNextTest: BandwidthResultListener?
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is not used, so the test runs in whichever coroutine calls invoke, and
     * invoke returns once runBandwidthTestDefault returns.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        TransportTester.runBandwidthTestDefault(
            bandwidth,
            testDownload,
            userListener,
            testAllBandwidthTests,
            notifyStartEnd,
            bandwidthTestCheckCellular,
            leftTestAmount,
            runNextTest
        )
    }
}
