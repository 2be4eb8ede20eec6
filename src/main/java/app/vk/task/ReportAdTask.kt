/*
 * Reports an ad payload with a reason through the internal ads API. It returns the integer
 * "success" from the reply's "response" object.
 */
package app.vk.task

import app.util.AppLog
import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import org.json.JSONException
import org.json.JSONObject

class ReportAdTask(private val adData: String, private val reason: String) : ChainedTask<Int?>() {

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): Int? {
        var success: Int? = null
        val params = VKParameters.from(
            "ad_data", adData,
            "reason", reason
        )

        val res = MessageText.executeRequest<JSONObject>(VKApi.adsint().reportAd(params))
        // A non-JSON reply returns null. A missing "response" object or "success" field is logged
        // and also returns null.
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
