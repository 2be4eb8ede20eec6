package app.config

import app.transport.test.TestKind
import app.transport.test.TestType
import kotlinx.coroutines.coroutineScope

/** Runs the transport tests of the Vigo SDK and hands each result to [listener]. */
object TransportTester {

    val helper: TransportTester get() = this

    @JvmStatic
    var listener: TransportCallback? = null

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
        val process = ProcessBuilder("ping", "-c", count.coerceAtLeast(1).toString(), "-W", "2", host)
            .redirectErrorStream(true).start()
        process.inputStream.bufferedReader().use { it.readText() }.also { process.waitFor() }
    }.getOrNull()

    fun parsePingOutput(output: String, host: String): HostResult = PingOutputParser().parsePingResult(output, host)

    suspend fun runPingTest(test: TestType, kind: TestKind, host: String, count: Int): MeasurementTransportStats? =
        coroutineScope { PingTaskWithResultCoroutine(kind, host, count, test)(this) }
}
