/*
 * Turns raw ping command output into a TransportTester.HostResult. parsePingResult first tries a
 * strict regex that needs both the packet statistics line and the rtt summary line. If that
 * throws, it falls back to a looser regex that needs only the statistics line. Both parsers
 * collect every time= sample to compute jitter and a float average with calculateJitter. The loose
 * parser always returns a result and fills zeros for whatever it could not read.
 */
package app.config

import app.util.AppLog
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Parses ping command output into structured HostResult data.
 * Supports standard ping output formats with packet statistics.
 */
class PingOutputParser {

    /**
     * Calculates jitter as the average absolute difference between
     * consecutive samples that differ.
     */
    private fun calculateJitter(times: List<Float>) : Float {

        // Equal neighbours add nothing to either the sum or the count. For times [10, 10, 12, 11],
        // the pairs are skipped, 2, then 1, which gives 3 / 2 = 1.5. Lists with fewer than two
        // samples, or with no differing pair, return 0.
        var jitter = 0f
        var counter = 0

        for (i in 0 until times.size - 1) {
            if (times[i] != times[i + 1]) {
                jitter += abs(times[i] - times[i + 1])
                counter++
            }
        }

        return if (counter == 0) 0f else jitter / counter
    }

    /**
     * Attempts strict format match: packet stats + rtt summary line.
     */
    private fun parseStrictOutput(pingResult: String) : TransportTester.HostResult? {
        try {
            val hostnameMatcher = Pattern.compile(
                "PING ([^ ]+) \\(([^)]+)\\).*?" +
                "(\\d+) packets transmitted, (\\d+) received, " +
                "(\\d+)% packet loss.*?" +
                "rtt min/avg/max/mdev = [^/]+/([^/]+)/[^ ]+",
                Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL
            ).matcher(pingResult)
            // If nothing matches, the runCatching calls fall back to defaults, but the unguarded
            // group(5) call throws. The catch then returns null, which makes the caller use the
            // loose parser.
            hostnameMatcher.find()
            val hostname = runCatching { hostnameMatcher.group(1) ?: "" }.getOrDefault("")
            val ipAddress = runCatching { hostnameMatcher.group(2) ?: "" }.getOrDefault("")
            val transmittedInt = runCatching { hostnameMatcher.group(3).toInt() }.getOrDefault(0)
            val hostIp = if (ipAddress.isNotEmpty()) ipAddress else hostname
            // Turns the loss percentage into a packet count with integer division. For example,
            // 20% of 5 transmitted gives 100 / 100 = 1, and 33% of 3 gives 99 / 100 = 0.
            val packetLoss = hostnameMatcher.group(5).toInt() * transmittedInt / 100
            val receivedInt = hostnameMatcher.group(4).toInt()
            // Group 6 is the avg field of the min/avg/max/mdev summary, rounded to an Int.
            val rttAvg = hostnameMatcher.group(6).toFloat().roundToInt()
            val times =
                Regex("""time=(\d.\d*)""")
                    .findAll(pingResult)
                    .mapNotNull { it.groups[1]?.value?.toFloat() }
                    .toList()
                val jitter = calculateJitter(times)
                // This is a float division, so when no time= samples are found it gives NaN
                // instead of throwing.
                val rttAvgFromTimes = times.sum() / times.size

                return TransportTester.HostResult(
                    hostIp,
                    transmittedInt,
                    receivedInt,
                    packetLoss,
                    rttAvg,
                    jitter,
                    rttAvgFromTimes
                )
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Loose parsing: only packet stats line, no rtt summary.
     */
    private fun parseLooseOutput(pingResult: String) : TransportTester.HostResult {

        // Allows any amount of whitespace, and makes the "(ip)" part optional. This lets output
        // without an rtt summary line or an address in parentheses still match.
        val hostnameMatcher = Pattern.compile(
            "PING\\s+(\\S+)(?:\\s+\\(([^)]+)\\))?.*?" +
                    "(\\d+)\\s+packets\\s+transmitted,\\s+" +
                    "(\\d+)\\s+received,\\s+" +
                    "(\\d+)%\\s+packet\\s+loss",
            Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL
        ).matcher(pingResult)
        var hostIp = ""
        var transmittedInt = 0
        var receivedInt = 0
        var packetLoss = 0
        var rttAvg = 0f
        var jitter = 0f
        try {
            // If there is no match, group(1) throws, and the catch returns all zeros with an empty
            // hostIp. A failure at group(3) still keeps the hostIp found so far.
            hostnameMatcher.find()
            val hostname = hostnameMatcher.group(1) ?: ""
            val ipAddress = runCatching { hostnameMatcher.group(2) ?: "" }.getOrDefault("")
            hostIp = if (ipAddress.isNotEmpty()) ipAddress else hostname
            transmittedInt = hostnameMatcher.group(3).toInt()
        } catch (ex: Exception) {
            return TransportTester.HostResult(hostIp, 0,0, 0, 0, 0f, 0f)
        }
        try {
            receivedInt = hostnameMatcher.group(4).toInt()
            packetLoss = hostnameMatcher.group(5).toInt() * transmittedInt / 100
            val times =
                Regex("""time=(\d.\d*)""")
                    .findAll(pingResult)
                    .mapNotNull { it.groups[1]?.value?.toFloat() }
                    .toList()
                jitter = calculateJitter(times)
                // The float average of the samples goes into the last HostResult slot. The Int rtt
                // slot is always passed as 0 by this parser.
                rttAvg = times.sum() / times.size
        } catch (ex: Exception) {
                // Reached when group 4 or 5 cannot be read as an Int. The packet counts read so
                // far are kept, and the timing values are zeroed.
                return TransportTester.HostResult(hostIp, transmittedInt, receivedInt, packetLoss, 0, 0f, 0f)
        }

        return TransportTester.HostResult(hostIp, transmittedInt, receivedInt, packetLoss, 0, jitter, rttAvg)

    }

    /**
     * Parses raw ping command output into [TransportTester.HostResult].
     * Tries strict format first, falls back to loose parsing.
     */
    fun parsePingResult(pingResult: String, url: String): TransportTester.HostResult {
        // A null from the strict parser means its regex did not match. The loose parser then
        // produces the result.
        var pingResultObject : TransportTester.HostResult? = parseStrictOutput(pingResult)
        if (pingResultObject == null) {
            pingResultObject = parseLooseOutput(pingResult)
        }
        val finalPingResultObject = pingResultObject ?: TransportTester.HostResult(
            url,
            0, // transmitted packets
            0,  // received packets
            10, // packet loss,
            0, // rtt avg
            0F, // jitter
            0F  // average time
        )
        // Logs the raw output next to the fields of the chosen result, using the HostResult
        // property names.
        AppLog.debug(
            "Raw ping output: $pingResult \nUrl: $url \npacketLoss = ${finalPingResultObject.lostCount}\ntransmitted = ${finalPingResultObject.sentCount}\nreceived = ${finalPingResultObject.receivedCount}\nhostIp = ${finalPingResultObject.hostIp}\njitter = ${finalPingResultObject.minRtt}\nrttAvg = ${finalPingResultObject.avgRtt}"
        )
        return finalPingResultObject
    }
}
