/*
 * Adapts BaseCommentTask to comments on market items. It supplies the market createComment
 * request, returns "item_id" from offsetParamName and reads the integer reply.
 */
package app.vk.task

import app.util.AppLog
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import org.json.JSONException
import org.json.JSONObject

class CreateMarketCommentTask(
    ownerId: Int,
    itemId: Int,
    text: String?,
    attachments: List<String>?,
    fromGroup: Int
) : BaseCommentTask(ownerId, itemId, text, attachments) {

    /**
     * Runs at construction, so fromGroup is set on the base task before any request is built.
     */
    init {
        setFromGroupId(fromGroup)
    }

    override fun createRequest(params: VKParameters): VKRequest = VKApi.market().createComment(params)

    override fun offsetParamName(): String = "item_id"

    /**
     * A non-JSON reply gives null. A missing or non-integer "response" value is logged and also
     * gives null.
     */
    override fun toResult(response: Any?): Int? {
        if (response is JSONObject) {
            try {
                return response.getInt("response")
            } catch (e: JSONException) {
                AppLog.errorWithThrowable(1024, e)
            }
        }
        return null
    }
}
