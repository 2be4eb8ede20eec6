/*
 * Holds the immutable transport-test settings of one service, grouped into nested records for
 * playback heartbeat, app triggers, DNS, bandwidth, ping, video and test servers. In the test
 * byte, each TestKind is selected by the bit at its ordinal. The companion object offers a single
 * shared monitor so that readers of a config can all synchronize on the same object.
 */
package app.transport.test

/**
 * Transport test settings of one service, as the Vigo server sends them
 * (parsed by [app.config.VigoConfigParser]).
 */
data class TransportTestConfig(
    val test: Byte,
    val ttl: Long,
    val autoLaunch: Boolean,
    val autoLaunchInterval: Long,
    val autoLaunchLifetime: Long,
    val sessionInactiveLifetime: Long,
    val playbackSettings: Heartbeat,
    val activeAppTrigger: Trigger,
    val inactiveAppTrigger: Trigger,
    val dns: Dns,
    val bandwidth: Bandwidth,
    val ping: Ping,
    val videoUx: VideoUx?,
    val servers: List<TestServerData>,
    val serverSelectionConfiguration: TestServerSelectionConfiguration?,
) {
    companion object {
        /** Held while a test loop reads the config it runs. */
        @JvmField
        val lock = Any()
    }

    /**
     * Each mode pairs its constant with a lower-case id string, and ACTIVE and PASSIVE are the
     * only two.
     */
    enum class LocationMode(val id: String) { ACTIVE("active"), PASSIVE("passive") }

    /**
     * DISTANCE is the only server-selection method defined here.
     */
    enum class LocationMethod(val id: String) { DISTANCE("distance") }

    data class Heartbeat(val heartbeatInterval: Long, val apiHeartbeatInterval: Long)

    /**
     * A point with a radius around it, one of the places a location trigger lists.
     */
    data class LocationTriggerData(val lat: Double, val lon: Double, val radius: Int)

    /**
     * Trigger settings are kept separately for an active and an inactive app. Each trigger
     * combines flags for VPN, technology, cell, location and minimized-app changes with the cell
     * keys and places it watches.
     */
    data class Trigger(
        val minTriggerInterval: Long,
        val isVpn: Boolean,
        val isConnectionTechnology: Boolean,
        val isCell: Boolean,
        val cells: List<Long>,
        val isLocation: Boolean,
        val locationStep: Int,
        val locations: List<LocationTriggerData>,
        val isAppMinimized: Boolean,
        val locationRequestMode: LocationMode,
        val locationUpdateTimeout: Long,
        private val minDistance: Int,
    ) {
        /**
         * The minimum distance is stored as an Int and exposed only as a Float, so 50 reads as
         * 50.0.
         */
        val locationUpdateMinDistance: Float get() = minDistance.toFloat()
    }

    /**
     * DNS test settings: separate timeouts for an active and an inactive app, stop limits,
     * reference host and resolver lists, and the technology names under which the test is off.
     */
    data class Dns(
        val activeAppTimeout: Long,
        val inactiveAppTimeout: Long,
        val stopAmount: Int,
        val stopTimeout: Int,
        val referenceHostTp: List<String>,
        val referenceDnsIp: List<String>,
        val disabledTechnologies: List<String>,
    )

    /**
     * The download and upload target lists are split four ways, by reference or service and by IP
     * or host name.
     */
    data class Bandwidth(
        val activeAppTimeout: Long,
        val inactiveAppTimeout: Long,
        val startDelay: Int,
        val ulMaxBytes: Int,
        val startTimeout: Int,
        val startThreshold: Int,
        val stopTimeout: Int,
        val dlReferenceIpTp: List<String>,
        val dlReferenceHostTp: List<String>,
        val ulReferenceIpTp: List<String>,
        val ulReferenceHostTp: List<String>,
        val dlServiceIpTp: List<String>,
        val dlServiceHostTp: List<String>,
        val ulServiceIpTp: List<String>,
        val ulServiceHostTp: List<String>,
        val disabledTechnologies: List<String>,
    )

    /**
     * The ping targets are given separately as IPs, host names and HTTP addresses.
     */
    data class Ping(
        val activeAppTimeout: Long,
        val inactiveAppTimeout: Long,
        val stopAmount: Int,
        val stopTimeout: Int,
        val referenceIpTp: List<String>,
        val referenceHostTp: List<String>,
        val referenceHttpTp: List<String>,
        val disabledTechnologies: List<String>,
    )

    data class VideoReference(val name: String, val description: String, val url: String, val quality: String)

    /**
     * The config declares this nullable, so a config may carry no video settings at all.
     */
    data class VideoUx(
        val startDelay: Int,
        val stopTimeout: Int,
        val disabledTechnologies: List<String>,
        val activeAppTimeout: Long,
        val inactiveAppTimeout: Long,
        val references: List<VideoReference>,
    )

    data class TestServerData(
        val ip: String,
        val host: String,
        val name: String,
        val lat: Double,
        val lng: Double,
        val maxThroughput: Int,
        val isDefault: Boolean,
    )

    /**
     * This is nullable too, and when present it names the method, the URL used for IP location and
     * its stop limits.
     */
    data class TestServerSelectionConfiguration(
        val method: LocationMethod,
        val ipLocationUrl: String,
        val stopAmount: Int,
        val stopTimeout: Int,
    )
}
