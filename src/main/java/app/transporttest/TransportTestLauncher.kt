/*
 * Drives the transport tests through one stored coroutine job on the IO dispatcher. startTest
 * replaces any running job with one that first runs a DNS section, querying the device's IPv4 DNS
 * servers and then the configured reference DNS servers. It then loops over the service tests,
 * pausing between runs for the ping timeout that matches the app's foreground state. runSingleTest
 * runs the API tests once on the caller's thread, the run*Test methods hand single tests to
 * TransportTester.helper, and stop cancels the current job.
 */
package app.transporttest

import android.content.Context
import android.util.Log
import app.config.DnsResolver
import app.config.Language
import app.config.TransportTester
import app.config.TransportTestConfigsRepository
import app.transport.result.BandwidthResultListener
import app.util.AppLog
import app.transport.test.TestKind
import app.transport.test.TestScope
import app.transport.test.TestType
import app.transport.test.TransportTestConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import vigo.sdk.SdkState
import vigo.sdk.VigoLifecycleObserver

/**
 * Responsible for transport tests: the repeated test loop of a service and single test runs
 * */
object TransportTestLauncher {

    /**
     * Holds the loop started by startTest; only the latest loop is kept here.
     */
    @JvmStatic
    private var job: Job? = null

    private val scope = CoroutineScope(Dispatchers.IO)

    @JvmStatic
     fun startTest(svcId: String, serviceHost: String?, type: TestType) {
        // The earlier loop is cancelled before a new one replaces it, so the old loop stops at its
        // next suspension or isActive check instead of running alongside.
        if (job?.isActive == true) {
            job?.cancel()
        }
        TransportTester.listener = SdkState.service
        DnsResolver.listener = SdkState.service
        job = scope.launch {
            val config = TransportTestConfigsRepository
                .getConfigForService(svcId)
            // This return ends the whole coroutine. With no configuration, or a mask of 0, neither
            // the DNS section nor the loop runs.
            synchronized(TransportTestConfig.lock) {
                if (config == null || config.test.toInt() == 0) return@launch
            }
            try {
                var dnsaddrs = TransportTester.helper.getDnsServers(
                    SdkState.appContext
                )
                AppLog.log(
                    "TransportTestLauncher",
                    "DNS Section"
                )
                // DNS resolution runs only when the DNS bit is set and the run is not an API test.
                // config cannot be null here, because the check above would already have returned.
                if ((config!!.test.toInt() and TestKind.DNS_TEST.mask) != 0 && type !== TestType.API_TEST) {
                    var dns: TransportTestConfig.Dns? =
                        config.dns
                    // A set DNS bit with no DNS section ends the coroutine, so the ping loop below
                    // is skipped as well.
                    if (dns == null) return@launch
                    for (server in dnsaddrs) {
                        // An address containing a colon is treated as IPv6 and skipped, so only
                        // IPv4 device servers are queried.
                        if (server.contains(":")) {
                            AppLog.log(
                                "TransportTestLauncher",
                                "Don't support IPV6 DNS"
                            )
                            continue
                        }
                        if (serviceHost != null) {
                            if (Language.isValidHost(serviceHost)) {
                                DnsResolver.resolve(
                                    type,
                                    TestScope.DNS_TEST_OF_SERVICE_HOST,
                                    serviceHost, server
                                )
                            }
                        }
                        for (host in dns.referenceHostTp) {
                            DnsResolver.resolve(
                                type,
                                TestScope.DNS_TEST_OF_REFERENCE_HOST,
                                host,
                                server
                            )
                        }
                    }
                    AppLog.log(
                        "TransportTestLauncher",
                        "Test Reference DNS"
                    )
                    // In this second pass the same service host and reference hosts are resolved
                    // against the configured reference DNS servers, passing true, unlike the
                    // device-server pass.
                    for (server in dns.referenceDnsIp) {
                        if (serviceHost != null) {
                            if (Language.isValidHost(serviceHost)) {
                                DnsResolver.resolve(
                                    type,
                                    TestScope.DNS_TEST_OF_SERVICE_HOST,
                                    serviceHost, server, true
                                )
                            }
                        }
                        for (host in dns.referenceHostTp) {
                            DnsResolver.resolve(
                                type,
                                TestScope.DNS_TEST_OF_REFERENCE_HOST,
                                host,
                                server, true
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure in the DNS section is only logged, and execution goes on into the loop
                // below.
                AppLog.error(
                    "TransportTestLauncher",
                    "Exception: ",
                    e
                )
            }
            AppLog.log(
                "TransportTestLauncher",
                "PING Section"
            )

            // Repeats the service tests, waiting the ping timeout of the current app state between runs
            while (true) {
                // Cancelling the coroutine's own job while paused makes the isActive check fail,
                // which ends the loop.
                if (SdkState.paused) {
                    cancel()
                }
                if (isActive) {
                    synchronized(TransportTestConfig.lock) {
                        // The configuration is re-checked on every iteration under the same lock
                        // that is held for the whole service test run.
                        if (config == null
                            || config.test.toInt() == 0
                        ) return@launch

                        TransportTester.helper.runServiceTests(
                            svcId,
                            serviceHost,
                            SdkState.appContext, type
                        )
                    }
                    // API tests run once; only the other test types repeat.
                    if (type == TestType.API_TEST) {
                        return@launch
                    }

                    try {
                        var ping: TransportTestConfig.Ping? =
                            config?.ping ?: return@launch
                        // In the foreground with activeAppTimeout 30000, the next run starts after
                        // 30000 ms, since delay takes milliseconds. A timeout of 0 ends the loop
                        // instead of repeating at once.
                        if (VigoLifecycleObserver.appInForeground) {
                            if (ping!!.activeAppTimeout != 0L) {
                                delay(
                                    ping.activeAppTimeout
                                )
                            } else {
                                return@launch
                            }
                        } else {
                            if (ping!!.inactiveAppTimeout != 0L) {
                                delay(
                                    ping.inactiveAppTimeout
                                )
                            } else {
                                return@launch
                            }
                        }
                    } catch (e: InterruptedException) {
                        AppLog.warn(
                            "TransportTestLauncher",
                            "TransportTest loop was interrupted"
                        )
                    } catch (e: Exception) {
                        // A cancellation during delay arrives as a CancellationException and is
                        // caught and logged here. The loop then goes back to its top, where the
                        // isActive check ends it.
                        AppLog.error(
                            "TransportTestLauncher",
                            "Exception",
                            e
                        )
                    }
                } else {
                    return@launch
                }
            }
        }
    }

    /**
     * Runs synchronously on the calling thread and never touches job, so a loop from startTest can
     * keep running alongside it.
     */
    @JvmStatic
    fun runSingleTest(
        svcId: String,
        serviceHost: String?,
        isTunnellingOn: Boolean
    ) {
        TransportTester.listener = SdkState.service
        DnsResolver.listener = SdkState.service
        var addrs = TransportTester.helper
            .getDnsServers(SdkState.appContext)
        TransportTester.helper.runApiTests(
            svcId, serviceHost, addrs, isTunnellingOn
        )
    }


    /**
     * Run DNS test
     */
    suspend fun runDnsTest(context: Context, dns: TransportTestConfig.Dns, callback: () -> Unit) {
        TransportTester.helper.runNetworkTests(context, dns, callback)
    }

    suspend fun runPingTest(ping: TransportTestConfig.Ping, type: TestType) {
        TransportTester.helper.ipTestOfReferenceHost(ping, type)
    }

    /**
     * Without a callback, the bandwidth test is started with null as its listener.
     */
    suspend fun runBandwidthTest(bandwidth: TransportTestConfig.Bandwidth, callback: BandwidthResultListener? = null) {
        TransportTester.helper.runTests(bandwidth, callback)
    }

    @JvmStatic
    fun stop(){
        Log.d("TransportTestLauncher", "stop: Stopping the loop")
        // Cancels only the current loop. job keeps the cancelled reference, so a later startTest
        // sees it as inactive and just replaces it.
        job?.cancel()
    }

}
