/*
 * Stores service configuration strings, fetch timestamps and TTLs in SharedPreferences, and
 * answers whether a cached config has expired. Per-service entries use a constant key with the
 * service id appended. Bandwidth uses one global timestamp/TTL pair. Expiry adds the stored TTL to
 * the stored wall-clock timestamp and compares the sum with the current time. A timestamp that was
 * never written reads as 0 and always counts as expired. Callers therefore record the timestamp
 * and TTL after a fetch.
 */
package app.transporttest

import android.content.SharedPreferences

class ServiceConfigCache(private val sharedPreferences: SharedPreferences) {

    /**
     * Example: a timestamp of 1_000 and a TTL of 500 expire once the clock passes 1_500. If no TTL
     * was saved it reads as 0, so the config expires as soon as the clock moves past the
     * timestamp.
     */
    fun isBandwidthConfigExpired(): Boolean {
        val configTimestamp =
            sharedPreferences.getLong(bandwidthConfigTtlKey, 0)
        val defaultTtl = sharedPreferences.getLong(bandwidthTtlValueKey, 0)
        return configTimestamp == 0L ||
                configTimestamp + defaultTtl < System.currentTimeMillis()
    }

    /**
     * Uses the same rule as the bandwidth check, but on the pair of keys suffixed with svcId, so
     * each service expires on its own.
     */
    fun isDefaultConfigExpired(svcId: String): Boolean {
        val configTimestamp =
            sharedPreferences.getLong(defaultConfigTtlKey + svcId, 0)
        val defaultTtl = sharedPreferences.getLong(defaultTtlValueKey + svcId, 0)
        return configTimestamp == 0L ||
                configTimestamp + defaultTtl < System.currentTimeMillis()
    }

    fun saveConfig(svcId: String, config: String) {
        sharedPreferences.edit().putString(defaultConfigKey + svcId, config).apply()
    }

    /**
     * Stores wall-clock milliseconds. isDefaultConfigExpired adds the TTL saved by saveDefaultTtl
     * to this value.
     */
    fun setConfigTimestamp(svcId: String) {
        sharedPreferences.edit()
            .putLong(defaultConfigTtlKey + svcId, System.currentTimeMillis()).apply()
    }

    fun saveDefaultTtl(svcId: String, ttl: Long) {
        sharedPreferences.edit()
            .putLong(defaultTtlValueKey + svcId, ttl).apply()
    }

    fun getServiceConfig(): String? {
        return sharedPreferences.getString(serviceConfigKey, null)
    }

    fun saveServiceConfig(config: String) {
        sharedPreferences.edit().putString(serviceConfigKey, config).apply()
    }

    fun markBandwidthConfigFetched() {
        sharedPreferences.edit()
            .putLong(bandwidthConfigTtlKey, System.currentTimeMillis())
            .apply()
    }

    fun saveBandwidthTtl(newTtl: Long) {
        sharedPreferences.edit()
            .putLong(bandwidthTtlValueKey, newTtl)
            .apply()
    }

    companion object {
        private const val defaultConfigTtlKey = "DEFAULT_CONFIG_TTL_KEY"
        private const val defaultTtlValueKey = "DEFAULT_TTL_VALUE_KEY"
        private const val defaultConfigKey = "DEFAULT_CONFIG_KEY"
        private const val bandwidthConfigTtlKey = "BANDWIDTH_CONFIG_TTL_KEY"
        private const val bandwidthTtlValueKey = "BANDWIDTH_TTL_VALUE_KEY"
        private const val serviceConfigKey = "SERVICE_CONFIG_KEY"

    }
}
