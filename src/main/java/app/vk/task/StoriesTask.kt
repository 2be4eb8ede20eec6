/*
 * Loads stories with user fields and photo sizes, for one owner when ownerId is given. It returns
 * the typed reply, or null for any other type.
 */
package app.vk.task

import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VKApiGetStoriesResponse

class StoriesTask(private val ownerId: String?, private val extended: Boolean) : ChainedTask<VKApiGetStoriesResponse?>() {

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): VKApiGetStoriesResponse? {
        val params = VKParameters.from(
            "extended", if (extended) 1 else 0,
            "fields", MessageText.getUserFields(),
            "photo_sizes", 1
        )

        // Null, empty and whitespace-only owner ids are left out, so the request is sent without
        // owner_id.
        if (!ownerId.isNullOrBlank()) {
            params["owner_id"] = ownerId
        }

        val res = MessageText.executeRequest<Any>(VKApi.stories().get(params))
        return if (res is VKApiGetStoriesResponse) {
            res
        } else null
    }

}
