package app.transport.result

import app.config.MeasurementTransportStats

/** What a ping of one reference host gave: mean round trip and jitter in ms, lost packets of those sent. */
data class ReferenceHostResult(
    val host: String,
    val rtt: Int,
    val jitter: Int,
    val sent: Int,
    val packetLoss: Int,
)

object ReferenceHostResults {
    /** The result of [host] read off its ping counters, or null when no packet was sent. */
    @JvmStatic
    fun fromPingResult(stats: MeasurementTransportStats, host: String): ReferenceHostResult? {
        if (stats.measurementPacketCounter == 0) return null
        return ReferenceHostResult(
            host,
            stats.measurementRtt,
            stats.measurementJitter,
            stats.measurementPacketCounter,
            stats.measurementPacketLossCounter,
        )
    }
}
