package app.config

import app.transport.test.TransportTestStats

/**
 * Result of a bandwidth test for a host, with its category and stats.
 */
data class BandwidthTestResult(
    val category: Byte,
    val host: String,
    val stats: TransportTestStats,
)
