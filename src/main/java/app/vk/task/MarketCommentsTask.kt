/*
 * Fetches one page of comments on a market item, newest first, with likes and extended data. It
 * returns them typed, or null if the reply has another type.
 */
package app.vk.task

import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VKApiCommentsExtended
import app.util.MessageText

class MarketCommentsTask(
    private val ownerId: Int,
    private val itemId: Int
) : ChainedTask<VKApiCommentsExtended?>() {
    /**
     * Paging defaults to the first 10 comments. For example, setPaging(20, 10) before call asks
     * for comments 21 to 30.
     */
    private var offset = 0
    private var count = 10

    fun setPaging(offset: Int, count: Int) {
        this.offset = offset
        this.count = count
    }

    @Throws(ExceptionWithErrorCode::class)
    override fun call(): VKApiCommentsExtended? {
        val params = VKParameters.from(
            "owner_id", ownerId,
            "item_id", itemId,
            "need_likes", "1",
            "offset", offset,
            "count", count,
            "extended", "1",
            "sort", "desc"
        )

        val res = MessageText.executeRequest<Any>(
            VKApi.market().getComments(
                params
            )
        )
        return if (res is VKApiCommentsExtended) {
            res
        } else null
    }
}
