/*
 * Keeps transport test configs for a service loaded and refreshed in the background.
 * requestConfigUpdate starts work only when the repository has no config for the service.
 * startAsyncUpdate then reads the roaming state and cell and SIM MCC-MNC, and starts the default
 * config load. When adaptive mode is on and a license key exists, it also starts the service
 * config load. Both loaders fetch JSON from the transport endpoint, parse it, store it in
 * ServiceConfigCache and register it in TransportTestConfigsRepository, then run a follow-up task
 * on the result.
 */
package app.transporttest

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import app.config.DnsResolver
import app.config.TransportTestConfigsRepository
import app.config.TransportTester
import app.config.VigoConfigParser
import app.survey.VigoConfig
import app.transport.test.TransportTestConfig
import app.ui.LicenseKeyReader
import app.ui.PreferencesProvider
import app.ui.ThreadDispatcher
import app.core.ContentType
import app.util.AppLog as DebugLogger
import app.util.AppLog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kl.ExecutorConfig
import kl.ThreadPolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import vigo.sdk.NetworkMeasurementCollector
import vigo.sdk.SdkState

/**
 * The scope runs on the IO dispatcher and is not tied to any caller, so loads it launches keep
 * running after the requesting component is gone.
 */
internal object TransportTestConfigManager {
    private val scope = CoroutineScope(Dispatchers.IO)
    private var loadJob: Job? = null

    /**
     * Wait before retrying a default config fetch that failed or did not parse, 60 000 ms unless
     * other code in the module changes it.
     */
    internal var refreshIntervalMs = 60_000L
    /**
     * Filled on the first getPrefs call; later calls reuse it even when they pass a different
     * Context.
     */
    private var cachedPrefs: ServiceConfigCache? = null

    /**
     * Built on first access, so a LicenseKeyReader is created only once adaptive mode asks for a
     * license key.
     */
    private val transportService by lazy { createTransportService() }

    private fun startAsyncUpdate(context: Context, svcid: String, contentType: ContentType, cidProvider: () -> String, background: Boolean) {
        AppLog.info("TransportTestConfigManager", "Updating transport test config")
        // Points transporter and DNS resolver callbacks at the current SDK service before any load
        // begins.
        TransportTester.listener = SdkState.service
        DnsResolver.listener = SdkState.service

        loadJob = scope.launch {
            if (!isActive) return@launch
            // fetchRawConfig takes its HTTP client from SdkState.analytics, so the dispatcher is
            // created here if absent.
            if (SdkState.analytics == null) {
                SdkState.analytics = ThreadDispatcher(ThreadPolicy.DEFAULT, ExecutorConfig())
            }

            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Counts as roaming only when an active network exists and reports roaming; with no
            // network this is false.
            val isRoaming = connMgr.activeNetworkInfo?.isRoaming == true
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Missing MCC-MNC values become empty strings here and are sent as -1 in the request
            // URL.
            val cellMccMnc = CellSignalRecorder.getNetworkMccMnc() ?: ""
            val simMccMnc = CellSignalRecorder.getSimMccMnc() ?: ""
            
            // Load default config
            launch {
                // Runs in its own child coroutine, so a default load that waits through retries
                // does not hold up the service config load below.
                loadConfigOrDefault(context, svcid, contentType, isRoaming, cellMccMnc, simMccMnc, cidProvider, background)
            }
            
            // Load service config (requires service ID)
            if (SdkState.adaptiveEnabled) {
                // The license key serves as the service ID for the service config; without one,
                // that load is skipped.
                val serviceId = transportService.getLicenseKey()
                if (serviceId != null) {
                    loadServiceConfig(context, serviceId, isRoaming, cellMccMnc, simMccMnc, cidProvider, background)
                }
            }
        }
    }

    private fun getPrefs(context: Context): ServiceConfigCache {
        return cachedPrefs ?: ServiceConfigCache(
            PreferencesProvider(context).getPreferences()
        ).also { cachedPrefs = it }
    }

    internal suspend fun loadConfigOrDefault(context: Context, serviceId: String, contentType: ContentType, isRoaming: Boolean, cellMccMnc: String, simMccMnc: String, cidProvider: () -> String, background: Boolean) {
        val hasConfig = TransportTestConfigsRepository.getConfigForService(serviceId) != null
        // Fetches only when no config is registered or the stored default config has expired;
        // otherwise the call returns without doing anything.
        if (!hasConfig || getPrefs(context).isDefaultConfigExpired(serviceId)) {
            // cidProvider is called on each attempt, so every retry sends the current cid.
            val raw = fetchRawConfig(serviceId, isRoaming, cellMccMnc, simMccMnc, cidProvider())
            DebugLogger.log("Raw config response (${serviceId})", raw.toString())
            val config = raw?.let { parseConfig(it) }
            // On a failed fetch or parse, a child waits refreshIntervalMs and calls this method
            // again. coroutineScope returns only after that child finishes, so the caller stays
            // suspended until an attempt succeeds. For example, with the default 60 000 ms, two
            // failures delay registration by about two minutes plus fetch time.
            if (config == null) {
                coroutineScope {
                    launch {
                        delay(refreshIntervalMs)
                        loadConfigOrDefault(context, serviceId, contentType, isRoaming, cellMccMnc, simMccMnc, cidProvider, background)
                    }
                }
                return
            }

            AppLog.debug("Save default config: $raw")
            // raw is non-null here because config was parsed from it; its JSON text is stored
            // under this service.
            getPrefs(context).saveConfig(serviceId, raw.toString())

            TransportTestConfigsRepository.register(serviceId, contentType, config, background)
            DebugLogger.log("New Default Config loaded (${serviceId})", config.toString())

            // Records the fetch time and the config's ttl for this service after the config is
            // registered.
            getPrefs(context).setConfigTimestamp(serviceId)
            getPrefs(context).saveDefaultTtl(serviceId, config.ttl)

            // coroutineScope runs ConfigLoaderTask with the new config and waits for it to finish
            // before this method returns.
            coroutineScope(ConfigLoaderTask(config, context, serviceId, contentType, isRoaming, cellMccMnc, simMccMnc, cidProvider, background))
        }
    }

    internal suspend fun loadServiceConfig(ctx: Context, serviceId: String, isRoaming: Boolean, cellMccMnc: String, simMccMnc: String, cidProvider: () -> String, background: Boolean = false) {
        var config: TransportTestConfig? = null

        // In background mode, a stored copy that parses is used and the method returns with no
        // follow-up task. Any error reading or parsing it is swallowed, and the normal path runs.
        if (background) {
            try {
                val json = getPrefs(ctx).getServiceConfig()
                AppLog.debug("Background mode config json: \n$json")
                if (json != null) {
                    config = parseConfig(JSONObject(json))
                    if (config != null) {
                        ServiceConfigHolder.config = config
                        return
                    }
                }
            } catch (e: Throwable) {
                // fallback to normal load
            }
        }

        // Fetches only when nothing is held yet or the bandwidth config has expired; otherwise the
        // held config is reused.
        if (ServiceConfigHolder.config == null || getPrefs(ctx).isBandwidthConfigExpired()) {
            val raw = fetchRawConfig(serviceId, isRoaming, cellMccMnc, simMccMnc, cidProvider())
            if (raw != null) {
                config = parseConfig(raw)
                // Only a config that parses is persisted, with its fetch mark, ttl and raw JSON,
                // and registered under ContentType.API.
                if (config != null) {
                    getPrefs(ctx).markBandwidthConfigFetched()
                    getPrefs(ctx).saveBandwidthTtl(config.ttl)
                    getPrefs(ctx).saveServiceConfig(raw.toString())
                    TransportTestConfigsRepository.register(serviceId, ContentType.API, config, true)
                }
            }
        } else {
            config = ServiceConfigHolder.config
        }

        DebugLogger.log("New Service Config loaded (${serviceId})", config.toString())
        // A null config means the fetch failed or did not parse, so ServiceConfigLoaderTask takes
        // over instead of the retry task.
        if (config == null) {
            coroutineScope(ServiceConfigLoaderTask(ctx, serviceId, isRoaming, cellMccMnc, simMccMnc, cidProvider))
            return
        }

        ServiceConfigHolder.config = config

        coroutineScope(ServiceConfigRetryTask(config, ctx, serviceId, isRoaming, cellMccMnc, simMccMnc, cidProvider))
    }

    private fun createTransportService(): LicenseKeyReader {
        val context = SdkState.appContext.applicationContext
        return LicenseKeyReader(context)
    }

    /**
     * Builds the transport config request URL and returns the response body as JSON.
     */
    @SuppressLint("HardwareIds")
    private fun fetchRawConfig(serviceId: String, isRoaming: Boolean, cellMccMnc: String, simMccMnc: String, cid: String): JSONObject? {
        val appContext = SdkState.appContext
        val eid = if (appContext != null) {
            // The device id goes out only as an MD5 hex hash of ANDROID_ID, and as an empty string
            // when no app context is set.
            NetworkMeasurementCollector.md5Hex(Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID))
        } else {
            ""
        }!!

        // Empty values are sent as -1; for example, an empty SIM value yields sim_mcc_mnc=-1.
        val cellMccMncFilter = cellMccMnc.ifEmpty { "-1" }
        val simMccMncFilter = simMccMnc.ifEmpty { "-1" }
        val client = SdkState.analytics.client
        val url = "${VigoConfig.apiUrl}" +
                "/uxzoom/1/service/transport?v=3" +
                "&svcid=$serviceId" +
                "&cid=$cid" +
                "&eid=$eid" +
                "&is_roaming=${if (isRoaming) 1 else 0}" +
                "&cell_mcc_mnc=${cellMccMncFilter}" +
                "&sim_mcc_mnc=${simMccMncFilter}"

        // Any network error, missing body or non-JSON body is caught, reported to Crashlytics and
        // logged, and yields null.
        return runCatching {
            JSONObject(String(client.get(url, emptyMap<String, String>()).body!!))
        }.onFailure { ex ->
            FirebaseCrashlytics.getInstance().recordException(ex)
            AppLog.error("TransportTestConfigManager", "Error parsing Transport Test Config: ", ex)
        }.getOrNull()
    }

    private fun parseConfig(obj: JSONObject): TransportTestConfig? {
        AppLog.info("TransportTestConfigManager", "Raw config:\n $obj")
        // Returns null instead of throwing when VigoConfigParser rejects the JSON, and logs the
        // error message.
        return runCatching {
            val ttc = VigoConfigParser.parseConfig(obj)
            AppLog.info("TransportTestConfigManager", "Parsed config:\n $ttc")
            ttc
        }.onFailure {
            AppLog.info("TransportTestConfigManager", "Config parsing error: ${it.message}")
        }.getOrNull()
    }

    fun requestConfigUpdate(context: Context?, svcid: String, contentType: ContentType, cidProvider: () -> String, background: Boolean) {
        // Does nothing for a null context or when svcid already has a registered config, so calls
        // after the first success start no work.
        if (context != null && TransportTestConfigsRepository.getConfigForService(svcid) == null) {
            startAsyncUpdate(context, svcid, contentType, cidProvider, background)
        }
    }
}
