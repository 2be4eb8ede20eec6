/*
 * Lists market items in an album for an owner, falling back to the active user when no owner is
 * given. It returns the reply cast to VKMarketArray.
 */
package app.vk.task

import app.prefs.GeneralPrefs
import app.util.AppLog
import app.util.MessageText
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VKMarketArray

class MarketItemsTask(
    private val ownerId: Int?,
    private val offset: Int?,
    private val count: Int?,
    private val albumId: Int,
    private val extended: Boolean
) : ChainedTask<VKMarketArray>() {

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): VKMarketArray {
        AppLog.verbose(128)
        val parameters = VKParameters()

        val accountId = ownerId ?: GeneralPrefs.getActiveUserId()
        parameters["owner_id"] = accountId
        parameters["extended"] = if (extended) 1 else 0
        // offset and count are added only when non-null. Otherwise they are left out of the
        // request entirely.
        offset?.let { parameters["offset"] = it }
        count?.let { parameters["count"] = it }
        parameters["album_id"] = albumId

        // Unlike the tasks that return null, this cast throws when the reply is null or of another
        // type.
        return MessageText.executeRequest<Any>(VKApi.market().get(parameters)) as VKMarketArray
    }
}
