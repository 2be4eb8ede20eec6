package app.config

import android.content.Context
import android.net.ConnectivityManager
import app.transport.result.BandwidthResultListener
import app.transport.result.HostListListener
import app.transport.result.ReferenceHostResult
import app.transport.test.TestKind
import app.transport.test.TestScope
import app.transport.test.TestType
import app.transport.test.TransportTestConfig
import app.util.AppLog
import bandwidth.multithread.dlMultithreadMeasure
import bandwidth.multithread.ulMultithreadMeasure
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import java.net.Inet4Address
import java.net.InetAddress
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import measure.MeasureParams.MeasureMode

/** Runs the transport tests of the Vigo SDK and hands each result to [listener]. */
object TransportTester {

    /**
     * Returns this same object, so callers that expect an instance get the singleton.
     */
    val helper: TransportTester get() = this

    @JvmStatic
    var listener: TransportCallback? = null

    /**
     * Coroutines launched here are not tied to any caller's lifetime, and nothing in this object
     * cancels them.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * The CIO client is created on the first bandwidth run and then shared by all later runs.
     */
    private val bandwidthClient by lazy { HttpClient(CIO) }

    // requests in parallel and largest read or sent at once by a bandwidth measurement
    private const val BANDWIDTH_THREADS = 4
    /**
     * 64 * 1024 = 65536 bytes; the upload also passes a quarter of it, 16384.
     */
    private const val CHUNK_SIZE = 64 * 1024

    // names the amount of reference host tests left; the amount itself is held by the delegate the tasks get
    private var leftTestAmount = 0

    /** What a ping of [hostIp] gave; [minRtt] carries the jitter and [maxRtt] the mean of the reply times. */
    data class HostResult(
        val hostIp: String,
        val sentCount: Int,
        val receivedCount: Int,
        val lostCount: Int,
        val avgRtt: Int,
        val minRtt: Float,
        val maxRtt: Float,
    )

    /** Output of the system `ping` sending [count] packets to [host], or null when it could not run. */
    fun ping(host: String, count: Int): String? = runCatching {
        /**
         * The count is raised to at least 1, so `-c 0` is never passed. `-W 2` bounds the wait for
         * each reply, and error text joins stdout for the parser.
         */
        val process = ProcessBuilder("ping", "-c", count.coerceAtLeast(1).toString(), "-W", "2", host)
            .redirectErrorStream(true).start()
        /**
         * Output is read to the end before waitFor, so a full pipe can't stall the process. Any
         * failure to start or read gives null.
         */
        process.inputStream.bufferedReader().use { it.readText() }.also { process.waitFor() }
    }.getOrNull()

    fun parsePingOutput(output: String, host: String): HostResult = PingOutputParser().parsePingResult(output, host)

    /**
     * Suspends until the ping task and everything it launches in this scope have finished.
     */
    suspend fun runPingTest(test: TestType, kind: TestKind, host: String, count: Int): MeasurementTransportStats? =
        coroutineScope { PingTaskWithResultCoroutine(kind, host, count, test)(this) }

    /** Addresses of the DNS servers of the active network. */
    fun getDnsServers(context: Context): List<String> {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No link properties gives an empty list; addresses without a host address are dropped.
        return connectivity.getLinkProperties(connectivity.activeNetwork)?.dnsServers.orEmpty().mapNotNull { it.hostAddress }
    }

    /** Pings [serviceHost] with the ping settings of service [svcId], off the calling thread. */
    fun runServiceTests(svcId: String, serviceHost: String?, context: Context, type: TestType) {
        // Nothing runs when the service has no config or its config has no ping settings.
        val ping = TransportTestConfigsRepository.getConfigForService(svcId)?.ping ?: return
        if (serviceHost == null || !Language.isValidHost(serviceHost)) return
        scope.launch(block = PingTaskCoroutine(type, TestKind.PING_TEST_OF_SERVICE_HOST, serviceHost, ping.stopAmount))
    }

    /** One API test of [svcId]: [serviceHost] resolved by each of [dnsServers] and by the reference DNS servers, then pinged. */
    fun runApiTests(svcId: String, serviceHost: String?, dnsServers: List<String>, isTunnellingOn: Boolean) {
        // Falls back to the API config when the service has none, and returns when neither exists.
        val config = TransportTestConfigsRepository.getConfigForService(svcId) ?: TransportTestConfigsRepository.getApiConfig(null) ?: return
        if (serviceHost == null) return
        AppLog.log("VigoTransportTest", "API test of $serviceHost, tunnel: $isTunnellingOn")
        // Only IPv4 servers are queried; any address containing ':' is IPv6 and is skipped.
        for (server in dnsServers.filter { !it.contains(":") }) {
            DnsResolver.resolve(TestType.API_TEST, TestScope.DNS_TEST_OF_SERVICE_HOST, serviceHost, server)
        }
        for (server in config.dns.referenceDnsIp) {
            DnsResolver.resolve(TestType.API_TEST, TestScope.DNS_TEST_OF_SERVICE_HOST, serviceHost, server, true)
        }
        val ping = config.ping
        // The DNS lookups above run for any non-null host; the ping only runs for a valid one.
        if (Language.isValidHost(serviceHost)) {
            scope.launch(block = PingTaskCoroutine(TestType.API_TEST, TestKind.PING_TEST_OF_SERVICE_HOST, serviceHost, ping.stopAmount))
        }
    }

    /** Resolves the reference hosts of [dns] by the network's and the reference DNS servers; [onFinished] once all answered. */
    fun runNetworkTests(context: Context, dns: TransportTestConfig.Dns, onFinished: () -> Unit) {
        // One query per reference host and server. For example, 2 network IPv4 servers, 1
        // reference server and 3 hosts give 2*3 + 1*3 = 9 queries; the flag is true for reference
        // servers.
        val queries = getDnsServers(context).filter { !it.contains(":") }.flatMap { server -> dns.referenceHostTp.map { Triple(it, server, false) } } +
            dns.referenceDnsIp.flatMap { server -> dns.referenceHostTp.map { Triple(it, server, true) } }
        // With no queries no callback would ever count down, so finish at once.
        if (queries.isEmpty()) {
            onFinished()
            return
        }
        // Callbacks may come from other threads; only the one that brings the count to 0 calls
        // onFinished.
        val left = AtomicInteger(queries.size)
        for ((host, server, reference) in queries) {
            DnsResolver.resolve(TestType.API_TEST, TestScope.DNS_TEST_OF_REFERENCE_HOST, host, server, reference) {
                if (left.decrementAndGet() == 0) onFinished()
            }
        }
    }

    /** Pings each reference host and address of [ping]; [listener] gets each result, then all of them. */
    suspend fun ipTestOfReferenceHost(ping: TransportTestConfig.Ping, type: TestType, listener: HostListListener? = null) = coroutineScope {
        // A synchronized list, because concurrent tasks add to it.
        val results = AtomicReference<MutableList<ReferenceHostResult>?>(Collections.synchronizedList(ArrayList()))
        // Starts at hosts plus IPs; every entry must count down exactly once for the total to
        // reach zero.
        val left = ListChangeObserver(ping.referenceHostTp.size + ping.referenceIpTp.size, listener, results)
        for (host in ping.referenceHostTp) {
            PingHostnameTask(type, host, ping, listener, results, left)(this)
        }
        for (ip in ping.referenceIpTp) {
            val address = runCatching { InetAddress.getByName(ip) }.getOrNull()
            // Only IPv4 addresses are pinged. IPv6 or unparsable entries still take their one
            // count off here.
            if (address is Inet4Address) {
                PingReferenceHostTask(type, address, ping, listener, left, results)(this)
            } else {
                // Read and write happen under left's lock, so the decrement is one step for others
                // holding that lock.
                synchronized(left) { setLeftTestAmount(left, getLeftTestAmount(left) - 1) }
            }
        }
    }

    /**
     * Locks on TransportTester itself; the property only names the value, and the value lives in
     * the delegate.
     */
    @Synchronized
    fun getLeftTestAmount(amount: ReadWriteProperty<Any?, Int>): Int = amount.getValue(null, ::leftTestAmount)

    @Synchronized
    fun setLeftTestAmount(amount: ReadWriteProperty<Any?, Int>, value: Int) = amount.setValue(null, ::leftTestAmount, value)

    /** Measures the download from each reference download URL of [bandwidth], then the upload to each reference upload URL. */
    suspend fun runTests(bandwidth: TransportTestConfig.Bandwidth, listener: BandwidthResultListener? = null) {
        // Host URLs first, then IP URLs, one at a time: each measurement finishes before the next
        // starts.
        for (url in bandwidth.dlReferenceHostTp + bandwidth.dlReferenceIpTp) {
            val result = dlMultithreadMeasure(
                bandwidthClient, url, bandwidth.startTimeout, bandwidth.startThreshold, bandwidth.stopTimeout,
                CHUNK_SIZE, BANDWIDTH_THREADS, MeasureMode.Default, false,
            ) {}
            AppLog.log("VigoTransportTest", "Download from $url: $result")
            // false marks a download; the upload loop passes true.
            listener?.onBandwidthResult(url, false, result)
        }
        // Uploads start only after every download has finished. Note that the argument order
        // differs from the download call.
        for (url in bandwidth.ulReferenceHostTp + bandwidth.ulReferenceIpTp) {
            // the upload hands its 4th argument to the timeouts watcher as the start window, its 6th as the stop timeout
            val result = ulMultithreadMeasure(
                bandwidthClient, url, bandwidth.ulMaxBytes, bandwidth.startTimeout, bandwidth.startThreshold,
                bandwidth.stopTimeout, CHUNK_SIZE / 4, CHUNK_SIZE, BANDWIDTH_THREADS, false, MeasureMode.Default,
            ) {}
            AppLog.log("VigoTransportTest", "Upload to $url: $result")
            listener?.onBandwidthResult(url, true, result)
        }
    }
}
