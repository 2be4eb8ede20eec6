/*
 * Asks the messages API to allow messages from one community and hands back the numeric value of
 * the reply.
 */
package app.vk.task

import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import org.json.JSONObject

class AllowGroupMessagesTask(private val groupId: Number) : ChainedTask<Number?>() {
    @Throws(ExceptionWithErrorCode::class)
    override fun call(): Number? {
        val params = VKParameters.from(
            "group_id",
            groupId
        )
        var id: Number? = null
        // If the result is not a JSONObject, the key is missing or the value is not a number, id
        // stays null and nothing is thrown.
        val res = (MessageText.executeRequest<Any>(VKApi.messages().allowMessagesFromGroup(params)) as? JSONObject)?.opt("response")
        if (res is Number) {
            id = res
        }
        return id
    }
}
