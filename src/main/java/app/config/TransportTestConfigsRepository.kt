package app.config

import app.transport.test.TransportTestConfig
import app.core.ContentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Repository of transport test configurations.
 *
 * Stores configs keyed by service ID, allowing lookup by content type.
 * Exposes a [Flow] for observing config changes.
 */
object TransportTestConfigsRepository {
    // Map of configs keyed by transport test service ID
    private val configsByServiceId = MutableStateFlow<Map<String, ConfigWithSessionContentType>>(hashMapOf())

    /** Registers a config for a transport test service. */
    fun register(svcId: String, contentType: ContentType, config: TransportTestConfig, isBackgroundMode: Boolean) {
        // The map is copied and replaced, not mutated in place, so the StateFlow sees a new value
        // and emits. Registering an existing svcId replaces its entry.
        val map = configsByServiceId.value.toMutableMap()
        map[svcId] = ConfigWithSessionContentType(contentType, isBackgroundMode, config)
        configsByServiceId.value = map
    }

    /** Gets the current API test config, or null if none registered. */
    fun getApiConfig(isBackgroundMode: Boolean?): TransportTestConfig? {
        return findConfig(ContentType.API, isBackgroundMode)
    }

    /** Observes API test config changes as a Flow. */
    fun getApiConfigFlow(isBackgroundMode: Boolean): Flow<TransportTestConfig> {
        return getConfigFlowForContentType(ContentType.API, isBackgroundMode)
    }

    /** Observes config changes for a specific content type as a Flow. */
    fun getConfigFlowForContentType(
        contentType: ContentType,
        isBackgroundMode: Boolean,
    ): Flow<TransportTestConfig> = configsByServiceId
        .map { configs ->
            configs.entries.firstOrNull {
                // The first matching entry wins. After the first register the map is a
                // LinkedHashMap, so this is the earliest registered match, and a replaced key
                // keeps its position.
                it.value.contentType == contentType &&
                    it.value.isBackgroundMode == isBackgroundMode
            }
        }.mapNotNull { it?.value?.config }

    /**
     * Finds a registered config for the given content type, or null.
     */
    fun findConfig(contentType: ContentType, isBackgroundMode: Boolean?): TransportTestConfig? {
        // A null isBackgroundMode matches configs of both modes.
        val list = configsByServiceId.value.entries
            .filter { isBackgroundMode == null || it.value.isBackgroundMode == isBackgroundMode }

        return list
            .firstOrNull { it.value.contentType == contentType }
            ?.value
            ?.config
    }

    /** Gets the config for a specific service ID. */
    fun getConfigForService(svcId: String): TransportTestConfig? {
        return configsByServiceId.value[svcId]?.config
    }
}
