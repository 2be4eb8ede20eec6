/*
 * Fetches the stories named by ownerAndId, asking for user fields and photo sizes. It returns the
 * typed reply, or null for any other reply type.
 */
package app.vk.task

import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VKApiGetStoriesResponse

class StoriesByIdTask(private val ownerAndId: String, private val extended: Boolean) : ChainedTask<VKApiGetStoriesResponse?>() {

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): VKApiGetStoriesResponse? {
        val params = VKParameters.from(
            "extended", if (extended) 1 else 0,
            "stories", ownerAndId,
            "fields", MessageText.getUserFields(),
            "photo_sizes", 1
        )

        val res = MessageText.executeRequest<Any>(VKApi.stories().getById(params))
        return if (res is VKApiGetStoriesResponse) {
            res
        } else null
    }
}
