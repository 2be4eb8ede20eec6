/*
 * Sends an internal ads hide request for an ad payload. It returns the integer "success" from the
 * reply's "response" object, or null when that cannot be read.
 */
package app.vk.task

import app.util.AppLog
import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import org.json.JSONException
import org.json.JSONObject

class HideAdTask(private val adData: String, private val objectType: AdObjectType) :
    ChainedTask<Int?>() {

    /**
     * apiName is the exact string sent as object_type.
     */
    enum class AdObjectType(val apiName: String) {
        AD("ad"),
        SOURCE("source")
    }

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): Int? {
        var success: Int? = null
        val params = VKParameters.from(
            "ad_data", adData,
            "object_type", objectType.apiName
        )

        val res = MessageText.executeRequest<JSONObject>(VKApi.adsint().hideAd(params))
        // JSON errors are logged and swallowed, so callers see only null for a malformed reply.
        if (res is JSONObject) {
            try {
                val responseJson = res.getJSONObject("response")
                success = responseJson.getInt("success")
            } catch (e: JSONException) {
                AppLog.errorWithThrowable(1024, e)
            }
        }

        return success
    }
}
