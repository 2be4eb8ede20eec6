/*
 * Holds running totals for transport test measurements: seven integer counters plus an average
 * time. Values are filled in elsewhere, merged from other instances through add, and packed into a
 * Callback through toCallback. averageTime is not touched by either method.
 */
package app.config

import app.core.Callback
import app.core.Measurement

/**
 * Measurement counters for transport test sessions.
 *
 * Accumulates RTT, jitter, and packet loss counters; counters of other
 * instances can be added to this one.
 */
data class MeasurementTransportStats(
    var measurementCounter: Int = 0,
    var measurementPacketCounter: Int = 0,
    var measurementRttCounter: Int = 0,
    var measurementRtt: Int = 0,
    var measurementJitterCounter: Int = 0,
    var measurementJitter: Int = 0,
    var measurementPacketLossCounter: Int = 0,
    var averageTime: Float = 0f,
) : Measurement.Listener {
    /**
     * Writes the seven counters in the order they are declared, so whoever reads the Callback must
     * read them in that same order; averageTime is not written.
     */
    override fun toCallback(): Callback {
        return Callback.obtain().apply {
            putInt(measurementCounter)
            putInt(measurementPacketCounter)
            putInt(measurementRttCounter)
            putInt(measurementRtt)
            putInt(measurementJitterCounter)
            putInt(measurementJitter)
            putInt(measurementPacketLossCounter)
        }
    }

    /**
     * Merges field by field only when the other listener is also a MeasurementTransportStats; any
     * other listener type is ignored. averageTime is not summed.
     */
    override fun add(other: Measurement.Listener) {
        if (other is MeasurementTransportStats) {
            measurementCounter += other.measurementCounter
            measurementPacketCounter += other.measurementPacketCounter
            measurementRttCounter += other.measurementRttCounter
            measurementRtt += other.measurementRtt
            measurementJitterCounter += other.measurementJitterCounter
            measurementJitter += other.measurementJitter
            measurementPacketLossCounter += other.measurementPacketLossCounter
        }
    }
}
