/*
 * Pings a host for a non-bandwidth test kind and turns the parsed output into
 * MeasurementTransportStats. It logs the stats, reports them to TransportTester's listener with a
 * category code, and returns them. Every early exit returns null, and so does any exception along
 * the way. Callers therefore get stats only when the ping ran, its output parsed, and the kind has
 * a code.
 */
package app.config

import app.transport.test.TestKind
import app.transport.test.TestType
import app.util.AppLog
import kotlinx.coroutines.CoroutineScope

internal class PingTaskWithResultCoroutine(
    private val kind: TestKind,
    private val hostname: String,
    private val port: Int,
    private val test: TestType
) : suspend (CoroutineScope) -> MeasurementTransportStats? {

    override suspend fun invoke(scope: CoroutineScope): MeasurementTransportStats? {
        // Bandwidth kinds are rejected before any host check or logging takes place.
        if (kind == TestKind.BANDWIDTH) {
            return null
        }
        try {
            if (!Language.isValidHost(hostname)) {
                AppLog.log("VigoTransportTest", "Invalid hostname: $hostname");
                return null;
            }
            AppLog.log("VigoTransportTest", "pingTask hostname: $hostname");
            // Ping the host
            val rawResult = TransportTester.ping(hostname, port)
            if (rawResult == null) {
                return null;
            }
            val result = TransportTester.helper.parsePingOutput(rawResult, hostname);
            // Report category code of the test kind
            val resultKind: Int = when (kind) {
                // Only these four kinds get a code. Any other kind returns null from invoke
                // itself, so nothing is logged or sent to the listener. For example, DNS_TEST maps
                // to 105, which is passed below as the byte 105.
                TestKind.PING_TEST_OF_SERVICE_HOST -> 103;
                TestKind.PING_TEST_OF_REFERENCE_HOST -> 102;
                TestKind.DNS_TEST -> 105;
                TestKind.REFERENCE_DNS -> 104;
                else -> return null;
            }

            AppLog.log(
                "Transport test (category: $resultKind) result",
                "Url: $hostname \n" +
                        "packetLoss = ${result.lostCount}\n" +
                        "transmitted = ${result.sentCount}\n" +
                        "received = ${result.receivedCount}\n" +
                        "hostIp = ${result.hostIp}\n" +
                        "jitter = ${result.minRtt}\n" +
                        "rttAvg = ${result.avgRtt}"
            )

            val pingResult = MeasurementTransportStats(
                1,
                result.sentCount,
                1,
                result.avgRtt,
                1,
                result.minRtt.toInt(),
                result.lostCount,
                result.maxRtt
            );
            // The listener is read once into a local, so the null check and the call use the same
            // reference; with no listener the stats are still returned.
            val l = TransportTester.listener
            if (l != null) {
                l.onTransportTest(
                    test,
                    resultKind.toByte(),
                    hostname,
                    ByteArray(0),
                    pingResult
                )
            }
            return pingResult;
        } catch (e: Exception) {
            return null;
        }
    }
}
