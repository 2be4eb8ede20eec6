/*
 * Asks an execute method for an owner's markets together with their albums, defaulting the owner
 * to the active user. It returns the reply cast to VkApiMarketsWithAlbums.
 */
package app.vk.task

import app.prefs.GeneralPrefs
import app.util.AppLog
import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VkApiMarketsWithAlbums

class MarketsAndAlbumsTask(
    private val ownerId: Int?,
    private val marketsCount: Int?,
    private val fallbackMarketsCount: Int?
) : ChainedTask<VkApiMarketsWithAlbums>() {

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): VkApiMarketsWithAlbums {
        AppLog.verbose(128)
        val parameters = VKParameters()
        // A null ownerId means the active user's own account is queried.
        val accountId = ownerId ?: GeneralPrefs.getActiveUserId()
        parameters["owner_id"] = accountId
        marketsCount?.let { parameters["markets_count"] = it }
        fallbackMarketsCount?.let { parameters["markets_count"] = it }
        // The cast throws rather than returning null when the reply is null or of another type.
        return MessageText.executeRequest<Any>(
            VKApi.execute().getMarketsAndAlbums(
                parameters
            )
        ) as VkApiMarketsWithAlbums
    }
}
