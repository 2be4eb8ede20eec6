/*
 * Reads the "VigoLicenseKey" manifest meta-data entry as text, turning Int or Long values into
 * decimal strings and giving null for other types or a missing entry.
 */
package app.ui

import android.content.Context
import android.content.pm.PackageManager

class LicenseKeyReader(
    private val ctx: Context,
) {

    fun getLicenseKey(): String? = ctx.packageManager
        .getApplicationInfo(
            ctx.packageName,
            PackageManager.GET_META_DATA
        )
        .metaData
        .run {
            // If metaData is null, get throws inside runCatching, and the result becomes null
            // instead of a crash.
            runCatching {
                get("VigoLicenseKey")
            }.getOrNull()
        }
        ?.let { value ->
            when (value) {
                is String -> value
                is Int -> value.toString()
                is Long -> value.toString()
                else -> null
            }
        }

}
