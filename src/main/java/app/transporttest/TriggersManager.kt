/*
 * Listens for cell, connection-technology, VPN and location changes, and launches a transport test
 * through TransportTestExecutor.startOnce when the current trigger config enables that kind of
 * event. init subscribes to the VPN state flow and starts location listening once a config can be
 * resolved. Each event handler skips repeats using the last-seen values kept in this object's
 * fields, then calls tryTrigger. tryTrigger applies the SdkState switch and a minimum interval
 * between launches. In the foreground the repository's API config and its activeAppTrigger are
 * used; in the background ServiceConfigHolder.config and its inactiveAppTrigger are used.
 */
package app.transporttest

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import androidx.core.content.ContextCompat
import app.config.TransportTestConfigsRepository
import app.core.ContentType
import app.util.AppLog
import app.transport.test.TransportTestConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import vigo.sdk.SdkState
import vigo.sdk.VigoLifecycleObserver

@SuppressLint("StaticFieldLeak")
internal object TriggersManager {
    private const val TAG = "VigoTriggersManager"

    /**
     * Elapsed-realtime milliseconds of the last fix accepted by activeListener. It starts at 0, so
     * the first fix passes the throttle.
     */
    private var lastLocationTime: Long = 0
    /**
     * The location that last fired a step trigger. It is null until the first one, which makes the
     * first fix always pass the step check.
     */
    private var lastLocation: Location? = null
    private var locationManager: LocationManager? = null
    /**
     * Starts at 0, so the first reported value that differs from 0 fires a trigger.
     */
    private var lastConnectionTechnology = 0
    private var lastCellIds = listOf<Long>()
    private var initialized: Boolean = false
    /**
     * Wall-clock milliseconds. Both tryTrigger and markTriggerTime write it, and it drives the
     * minimum-interval check.
     */
    private var lastTriggerTime: Long = 0

    /**
     * Location setup runs on the main thread; the VPN flow is collected on IO.
     */
    private val triggerScope = CoroutineScope(Dispatchers.Main)
    private val collectorScope = CoroutineScope(Dispatchers.IO)

    @Suppress("unused")
    fun markTriggerTime() {
        lastTriggerTime = System.currentTimeMillis()
    }

    @Suppress("unused")
    fun init(ctx: Context) {
        // A second call returns here, so the VPN flow is collected and the location listeners are
        // started only once.
        if (initialized) return
        initialized = true

        CellSignalRecorder.vpnStateFlow().onEach {
            onVpnStateChanged(it)
        }.launchIn(collectorScope)

        // hasLocationPermission also stores the LocationManager, which startLocationListener needs
        // before it can register. Without a config yet, the code waits for the first API config
        // emission and then cancels its own coroutine, so the listener is started once.
        if (resolveConfig() != null)
            triggerScope.launch {
                if (hasLocationPermission(ctx)) startLocationListener(ctx)
            }
        else
            triggerScope.launch {
                TransportTestConfigsRepository.getApiConfigFlow(false).collect {
                    if (hasLocationPermission(ctx)) startLocationListener(ctx)
                    this.cancel()
                }
            }
    }

    private fun emptyAction() {}

    /**
     * When triggers are disabled, action runs at once and no test is launched. If resolveState
     * returns null, action is not invoked.
     */
    private fun tryTrigger(action: () -> Unit = ::emptyAction) {
        if (!SdkState.triggersEnabled) {
            AppLog.debug(TAG, "Trigger test launch skipped by SdkState.triggersEnabled")
            action()
            return
        }
        // Without a trigger config, launches are spaced at least 3000 ms apart.
        val minTriggerInterval = resolveConfig()?.minTriggerInterval ?: 3000L
        val isMinTriggerIntervalPassed =
            lastTriggerTime + minTriggerInterval < System.currentTimeMillis()
        val isInForeground = VigoLifecycleObserver.appInForeground
        AppLog.debug(TAG, "Trigger min_trigger_interval check: $isMinTriggerIntervalPassed")
        AppLog.debug(TAG, "Trigger is app in background: ${isInForeground.not()}")
        // The interval is enforced only in the foreground. Example: interval 3000 and
        // lastTriggerTime 10_000; at 12_000 a foreground call returns here, while a background
        // call goes on.
        if (!isMinTriggerIntervalPassed && isInForeground) return

        // The time is set before the state lookup, so the interval restarts even when no test is
        // launched.
        lastTriggerTime = System.currentTimeMillis()
        resolveState()?.let {
            val context = SdkState.appContext ?: run {
                action()
                return
            }
            TransportTestExecutor.startOnce(context, it, action)
        }
    }

    /**
     * With an empty trigger.cells list, any change of the id list fires. Otherwise the new list
     * must also contain one of the configured ids. lastCellIds changes only when a trigger fires.
     * Example with cells [5]: [5,7] fires; [8] returns and keeps [5,7]; a later [5,7] then returns
     * as a repeat.
     */
    fun onCellChanged(cellIds: List<Long>) {
        AppLog.debug(TAG, "onCellChanged trigger called cellId: $cellIds")
        val trigger = resolveConfig() ?: return
        if (!trigger.isCell) return
        if (trigger.cells.isEmpty() && lastCellIds == cellIds) return
        if (trigger.cells.isNotEmpty() && !trigger.cells.any {
                cellIds.contains(
                    it
                )
            }) return
        if (lastCellIds == cellIds) return
        lastCellIds = cellIds
        tryTrigger()
        AppLog.info(TAG, "onCellChanged launch trigger called:", "CellId: $cellIds")
        AppLog.log("Trigger: Cell changed", "CellId: $cellIds")
    }

    /**
     * The new value is stored before tryTrigger, so a throttled launch still consumes the change.
     */
    fun onConnectionTechnologyChanged(newTechnology: Int) {
        AppLog.debug(TAG, "onConnectionTechnologyChanged trigger called: $newTechnology")
        val trigger = resolveConfig() ?: return
        if (!trigger.isConnectionTechnology) return
        if (lastConnectionTechnology == newTechnology) return
        AppLog.log(
            "Trigger: Connection technology changed",
            "New Technology: $newTechnology Current Technology: ${lastConnectionTechnology}",
        )
        lastConnectionTechnology = newTechnology
        tryTrigger()
    }

    private val passiveListener = object : LocationListener {
        // commonTimeMs is the age of the fix in milliseconds, measured on the elapsed-realtime
        // clock. It is only logged.
        override fun onLocationChanged(loc: Location) {
            val commonTimeMs =
                ((SystemClock.elapsedRealtimeNanos() - loc.elapsedRealtimeNanos) / 1_000_000).toInt()
            AppLog.debug(
                "gnssLoc lng: ${loc.longitude}" +
                        " lat:    ${loc.latitude}" +
                        " time: $commonTimeMs"
            )
            handleLocation(loc)
        }

        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        override fun onFlushComplete(requestCode: Int) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        // Batched fixes are handled one by one, in list order.
        override fun onLocationChanged(locations: MutableList<Location>) {
            locations.forEach { onLocationChanged(it) }
        }
    }
    private val activeListener = object : LocationListener {
        // Drops fixes that arrive sooner than locationUpdateTimeout after the last accepted one.
        // Exceptions are caught by runCatching. Example: timeout 60_000 and last accepted at
        // 100_000; a fix at 130_000 is skipped and one at 170_000 is forwarded.
        override fun onLocationChanged(loc: Location) {
            runCatching {
                val conf = resolveConfig() ?: return@runCatching
                val timeOfLastUpdate = conf.locationUpdateTimeout
                val now = SystemClock.elapsedRealtime()
                AppLog.debug(TAG, "onLocationChanged (filteredProvider) trigger called: $loc")

                if (lastLocationTime + timeOfLastUpdate > now) {
                    AppLog.debug(TAG, "onLocationChanged (filteredProvider) trigger location skipped: $loc")
                    return
                }
                lastLocationTime = now
                passiveListener.onLocationChanged(loc)
            }
        }

        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        override fun onFlushComplete(requestCode: Int) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        // Below API 31 batched fixes are ignored here.
        override fun onLocationChanged(locations: MutableList<Location>) {
            // The default implementation is only called from API 31 on
            if (Build.VERSION.SDK_INT < 31) return
            super.onLocationChanged(locations)
        }
    }

    /**
     * Returns null when no config is available, which makes every trigger handler return early.
     */
    private fun resolveState(): TransportTestConfig? {
        return if (VigoLifecycleObserver.appInForeground) {
            TransportTestConfigsRepository.findConfig(ContentType.API, false)
        } else {
            ServiceConfigHolder.config
        }
    }

    private fun resolveConfig(): TransportTestConfig.Trigger? =
        if (VigoLifecycleObserver.appInForeground) {
            resolveState()?.activeAppTrigger
        } else {
            resolveState()?.inactiveAppTrigger
        }

    /**
     * Fires every time the fix is inside a configured circle, limited only by tryTrigger's
     * interval. Otherwise it fires when the fix has moved more than locationStep metres from the
     * location that last fired a step trigger.
     */
    private fun handleLocation(location: Location) {
        AppLog.debug(TAG, "onLocationChanged trigger called: $location")
        val trigger = resolveConfig() ?: return
        if (!trigger.isLocation) {
            AppLog.debug(TAG, "Location listener disabled")
            AppLog.log("Location listener disabled", "")
            return
        }

        fun isLocationInRadius(): Boolean {
            return trigger.locations.any { loc ->
                val circleLocation = Location("").apply {
                    latitude = loc.lat
                    longitude = loc.lon
                    altitude = location.altitude
                }
                val distanceToCircle = location.distanceTo(circleLocation)
                AppLog.print("Distance to circle (lat: ${loc.lat} lng: ${loc.lon} rad: ${loc.radius}): $distanceToCircle")
                distanceToCircle < loc.radius
            }
        }

        val isLocationInRadius = isLocationInRadius()
        AppLog.debug(TAG, "Location isLocationInRadius : $isLocationInRadius")
        if (isLocationInRadius) {
            AppLog.log("Trigger: LocationInRadius", "Location: $location")
            tryTrigger()
            return
        }

        // A step of 0 turns off step triggers.
        if (trigger.locationStep == 0) return
        lastLocation?.let {
            AppLog.debug(TAG, "Location: DIST: ${location.distanceTo(it)}")
        }
        // Example with step 500: a fix 600 m from lastLocation fires and becomes the new
        // reference; one 400 m away does nothing and keeps the old reference.
        if (lastLocation == null || location.distanceTo(lastLocation!!) > trigger.locationStep) {
            AppLog.debug(TAG, "Location step is suitable")
            AppLog.log("Trigger: Location step is suitable", "Location: $location")
            lastLocation = location
            tryTrigger()
        }
    }

    /**
     * Every flow emission fires while isVpn is set; repeated values are not filtered here.
     */
    private fun onVpnStateChanged(connected: Boolean) {
        AppLog.debug(TAG, "onVpnChanged trigger called: $connected")

        val trigger = resolveConfig() ?: return
        if (!trigger.isVpn) return

        AppLog.log("Trigger: Vpn changed", "VPN State: $connected")
        tryTrigger()
    }

    @SuppressLint("MissingPermission")
    private suspend fun startLocationListener(context: Context) {
        val apiConfig = resolveConfig()

        // Retries until both the trigger config and the location manager are available
        if (apiConfig == null || locationManager == null) {
            // locationManager is set only by hasLocationPermission, so this loop waits for both
            // that and a resolvable config, re-checking every 10 s.
            delay(10_000)
            startLocationListener(context)
            return
        }

        when (apiConfig.locationRequestMode) {
            TransportTestConfig.LocationMode.ACTIVE -> {
                if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager!!.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        apiConfig.locationUpdateTimeout,
                        apiConfig.locationUpdateMinDistance,
                        activeListener
                    )
                }

                if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager!!.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        apiConfig.locationUpdateTimeout,
                        apiConfig.locationUpdateMinDistance,
                        activeListener
                    )
                }

                val fusedOrGpsEnabled = if (Build.VERSION.SDK_INT >= 31) {
                    locationManager!!.isProviderEnabled(LocationManager.FUSED_PROVIDER)
                } else {
                    locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                }
                if (fusedOrGpsEnabled) {
                    val provider = if (Build.VERSION.SDK_INT >= 31) {
                        LocationManager.FUSED_PROVIDER
                    } else {
                        LocationManager.GPS_PROVIDER
                    }
                    locationManager!!.requestLocationUpdates(
                        provider,
                        apiConfig.locationUpdateTimeout,
                        apiConfig.locationUpdateMinDistance,
                        passiveListener
                    )
                }
            }
            TransportTestConfig.LocationMode.PASSIVE -> if (locationManager!!.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                locationManager!!.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    60000L,
                    10.0F,
                    passiveListener
                )
            }
        }
    }

    /**
     * Returns true if either fine or coarse location permission is granted. It always caches the
     * LocationManager first, whatever the result.
     */
    private fun hasLocationPermission(context: Context): Boolean {
        locationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val fineLocationPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarseLocationEnabled = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        return fineLocationPermission || coarseLocationEnabled
    }

}
