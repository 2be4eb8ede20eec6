/*
 * Pulls a dialog's message statistics in pages through an execute method, stores each page in
 * DialogStatCache, and returns the cache's first stat time for the peer. call makes two passes
 * from boundary ids read from the cache. The first pass runs only when a stop id exists. The
 * second starts from the other boundary. Each pass feeds the reply's lastMessageId back as
 * start_message_id.
 */
package app.vk.task

import app.util.MessageText
import com.welvevik.vkfree.storage.manager.DialogStatCache
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VKApiDialogStatsResponse

class DialogHistoryLoader(private val peerId: Int) : ChainedTask<String>() {

    companion object {
        /**
         * Minimum spacing between page requests. A request that took 100 ms is followed by a 250
         * ms sleep.
         */
        private const val STATS_DELAY_MS = 350L
        private const val STATS_COUNT = 200
    }

    @Throws(ExceptionWithErrorCode::class, InterruptedException::class)
    private fun loadDialogMessages(startId: Int, stopId: Int) {
        var lastId = stopId
        var last: Boolean
        do {
            val ts = System.currentTimeMillis()
            val params = VKParameters.from(
                "peer_id", peerId,
                "count", STATS_COUNT
            )
            if (startId > 0) {
                params["first_message_id"] = startId
            }
            if (lastId > 0) {
                params["start_message_id"] = lastId
            }
            val response = MessageText.executeRequest<VKApiDialogStatsResponse>(
                VKApi.execute().dialogStats(
                    params
                )
            )
            // A null reply ends the loop, because there is no lastMessageId to continue from.
            last = true
            if (response != null) {
                lastId = response.lastMessageId
                DialogStatCache.replaceStats(peerId, response.items)
                // A page with fewer than 200 items ends paging. Exactly 200 requests another page.
                last = response.items.size != STATS_COUNT
            }
            // Cancellation is checked after each stored page, so a page already fetched is still
            // cached.
            if (isCancelled || last) {
                break
            }
            val delay = STATS_DELAY_MS - (System.currentTimeMillis() - ts)
            if (delay > 0) {
                Thread.sleep(delay)
            }
        } while (!last)
    }

    @Throws(ExceptionWithErrorCode::class, InterruptedException::class)
    override fun call(): String {
        // Загружаем историю в обе стороны
        val stopId = DialogStatCache.getBoundaryStatId(peerId, false)
        if (stopId > 0) {
            loadDialogMessages(0, stopId)
        }

        val startId = DialogStatCache.getBoundaryStatId(peerId, true)
        loadDialogMessages(startId, 0)

        return DialogStatCache.getFirstStatTime(peerId)
    }
}
