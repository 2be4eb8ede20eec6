/*
 * Loads one page of a story's viewers and flattens the reply into a plain VKUsersArray of their
 * user objects.
 */
package app.vk.task

import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VKStoryViewersArray
import com.vk.sdk.api.model.VKUsersArray

class StoryViewersTask(
    private val storyId: Int, private val ownerId: Int, private val offset: Int, private val count: Int
) : ChainedTask<VKUsersArray>() {

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): VKUsersArray {
        val params = VKParameters.from(
            "story_id", storyId,
            "owner_id", ownerId,
            "fields", MessageText.getOnlineFields(),
            "offset", offset,
            "count", count,
            "extended", 1
        )

        val res = MessageText.executeRequest<Any>(VKApi.stories().getViewers(params))
        // An unexpected reply type yields an empty list rather than null, so the returned array is
        // never null.
        val users = VKUsersArray()
        if (res is VKStoryViewersArray) {
            for (item in res) {
                // Only item.user is kept, and any other data on each viewer entry is dropped.
                users.add(item.user)
            }
        }
        return users
    }
}
