/*
 * Stores the SDK's startup parameters as one JSON string in SharedPreferences under the key
 * VigoBootParams and reads them back so that a later launch can rebuild the service.
 * saveBootParams takes a snapshot of the current SdkState, VigoConfig and the content types of the
 * bitrate selector. loadBootParams turns that string back into BootParams and returns null if the
 * entry is missing or any step of parsing fails.
 */
package vigo.sdk

import android.content.SharedPreferences
import app.survey.VigoConfig
import app.core.ContentType
import app.util.AppLog
import org.json.JSONArray
import org.json.JSONObject

class BootParamsStore(private val preferences: SharedPreferences) {

    /**
     * Only cid, debug, svcid, url and customFields can be read from outside, though the private
     * fields still appear in toString, which the worker logs.
     */
    data class BootParams(
        private val svcidContentTypes: Map<String, ContentType>,
        val cid: String,
        private val lang: String,
        private val addBalancer: Boolean,
        private val addStars: Boolean,
        val debug: Boolean,
        val svcid: String,
        val url: String,
        val customFields: Map<String, String>?,
    )

    fun saveBootParams(svcid: String, cid: String, customFields: Map<String, String>?) {
        val json = JSONObject().apply {
            put("svcidContentTypes", buildServiceTypesJson())
            put("cid", cid)
            // The lang key is written only when an event listener exists; otherwise loading yields
            // an empty string.
            SdkState.eventListener?.let { put("lang", it.toTag()) }
            put("addBalancer", SdkState.initialized)
            put("addStars", SdkState.released)
            put("svcid", svcid)
            put("debug", SdkState.loggingEnabled)
            put("url", VigoConfig.apiUrl)
            // When customFields is null the key is left out, so loading gives a null map.
            customFields?.let { put("customFields", JSONObject(it)) }
        }
        preferences.edit().putString("VigoBootParams", json.toString()).apply()
        AppLog.logError("Boot params saved: $json")
    }

    fun loadBootParams(): BootParams? {
        return try {
            // When nothing has been saved, the method returns null before any parsing.
            val json = preferences.getString("VigoBootParams", null) ?: return null
            val jsonObj = JSONObject(json)
            // getJSONArray throws if the array is absent, so such a record loads as null through
            // the catch.
            val svcidContentTypes = jsonObj.getJSONArray("svcidContentTypes")
            val serviceTypes = parseServiceTypes(svcidContentTypes)
            BootParams(
                serviceTypes,
                jsonObj.optString("cid"),
                jsonObj.optString("lang"),
                jsonObj.optBoolean("addBalancer"),
                jsonObj.optBoolean("addStars"),
                jsonObj.optBoolean("debug"),
                jsonObj.optString("svcid"),
                jsonObj.optString("url", VigoConfig.apiUrl),
                jsonObj.optJSONObject("customFields")
                    ?.run { keys()?.asSequence()?.map { parseCustomField(this, it) }?.toMap() }
            )
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Each service id that has a known content type becomes an object holding its svcid and the
     * ordinal of its type.
     */
    private fun buildServiceTypesJson(): JSONArray {
        val typesJson = JSONArray()
        val serviceTypeRepository = SdkState.bitrateSelector
        // A null id list gives an empty array.
        serviceTypeRepository.getServiceIds()?.let { ids ->
            for (id in ids) {
                serviceTypeRepository.getContentType(id)?.let { type ->
                    typesJson.put(
                        JSONObject().apply {
                            put("svcid", id)
                            // Saving the ordinal means that reordering the ContentType entries
                            // changes what stored data decodes to.
                            put("type", type.ordinal)
                        }
                    )
                }
            }
        }
        return typesJson
    }

    private fun parseCustomField(json: JSONObject, key: String): Pair<String, String> {
        return key to json.getString(key)
    }

    private fun parseServiceTypes(typesJson: JSONArray): Map<String, ContentType> =
        0.until(typesJson.length()).mapNotNull { i ->
            val json = typesJson.getJSONObject(i)
            // optString with a null fallback returns null for a missing svcid, and that entry is
            // dropped.
            val serviceId = json.optString("svcid", null) ?: return@mapNotNull null
            // A missing type defaults to ordinal 0, the first entry, while an ordinal beyond the
            // entries matches nothing and the entry is dropped.
            val typeOrdinal = json.optInt("type", 0)
            val contentType = ContentType.entries.find { it.ordinal == typeOrdinal }
            // When an svcid appears twice, toMap keeps the later one.
            contentType?.let { serviceId to it }
        }.toMap()
}
