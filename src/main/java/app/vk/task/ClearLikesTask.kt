/*
 * Sends one execute-method request that removes likes of a given type from an offset and returns
 * the parsed reply. When the base task holds captcha answers, it adds them to the request.
 */
package app.vk.task

import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VKApiClearLikesResponse

class ClearLikesTask(private val type: String, private val offset: Int) :
    ChainedTask<VKApiClearLikesResponse?>() {


    @Throws(ExceptionWithErrorCode::class)
    override fun call(): VKApiClearLikesResponse? {
        val parameters = VKParameters()
        parameters["type"] = type
        parameters["offset"] = offset

        // label and details come from ChainedTask. Each is sent only when non-null, so without
        // them the request carries no captcha fields.
        label?.let {
            parameters["captcha_sid"] = it
        }
        details?.let {
            parameters["captcha_key"] = it
        }

        return MessageText.executeRequest<VKApiClearLikesResponse>(VKApi.execute().removeLikes(parameters))
    }

}
