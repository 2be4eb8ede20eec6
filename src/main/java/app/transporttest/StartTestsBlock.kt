/*
 * Consumes a stream of test configurations for as long as the flow keeps emitting. For each
 * configuration it launches one coroutine per enabled test kind in the caller's scope. Each
 * launched block gets only its own section of the configuration, and kinds whose section is null
 * start nothing.
 */
package app.transporttest

import android.content.Context
import app.transport.test.TestKind
import app.transport.test.TransportTestConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Goes through the incoming test configurations and launches the tests each of them enables.
 */
internal class StartTestsBlock(
        private val configs: Flow<TransportTestConfig>,
        private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // distinctUntilChanged drops a configuration equal to the one before it, so the emissions
        // A, A, B launch tests for A and then B. conflate keeps only the newest configuration
        // while the collector is still busy.
        configs.distinctUntilChanged().conflate().collect { config ->
            if (scope.isActive) {
                // Kinds other than DNS, reference-host ping and bandwidth fall into the else
                // branch and start nothing.
                TransportTestExecutor.selectTests(config.test.toInt()).forEach { kind ->
                    when (kind) {
                        TestKind.DNS_TEST -> {
                            config.dns?.let {
                                scope.launch(block =
                                        DnsTestCoroutine(context, it))
                            }
                        }
                        TestKind.PING_TEST_OF_REFERENCE_HOST -> {
                            config.ping?.let {
                                scope.launch(block = PingReferenceHostCoroutine(context, it))
                            }
                        }
                        TestKind.BANDWIDTH -> {
                            config.bandwidth?.let {
                                scope.launch(block =
                                        BandwidthTestCoroutine(context, it))
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }
    }
}
