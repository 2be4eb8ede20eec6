/*
 * Sends each event record as a bodiless request to its URL on a single-threaded scope. When the
 * response code is -1 or the send throws, the record goes into a shared buffer. Any other code
 * starts a flush pass that resends, on a three-thread pool, each buffered item whose
 * isInProcessing flag is not set. Items leave the buffer once a resend gets a code other than -1.
 * Stale items are pruned whenever another record is buffered.
 */
package notify.sender

import app.ui.HttpResponse
import app.util.AppLog as SdkLogger
import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class EventBus {
    companion object {
        private const val TAG = "ExampleNotifySender"
        /**
         * Response code that keeps a record buffered instead of counting as delivered.
         */
        private const val CODE_NO_INTERNET = -1

        // Returns true for items that have to be dropped from the buffer
        private fun removeIfExpired(
            request: EventRecord,
            item: SenderBufferItem
        ) = item.isFresh().not().also { expired ->
            if (expired) {
                SdkLogger.debug(TAG, "Removed from buffer: ${request.url}")
            }
        }
    }

    /**
     * One thread, so first-time sends run one at a time in submission order.
     */
    private val mainExecutorThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainScope: CoroutineScope = CoroutineScope(mainExecutorThreadPool.asCoroutineDispatcher())
    /**
     * Up to three buffered resends run at once.
     */
    private val bufferExecutorThreadPool: ExecutorService = Executors.newFixedThreadPool(3)
    private val bufferScope: CoroutineScope = CoroutineScope(bufferExecutorThreadPool.asCoroutineDispatcher())
    /**
     * Both scopes read and change the buffer concurrently.
     */
    private val buffer = ConcurrentLinkedQueue<SenderBufferItem>()

    fun send(request: EventRecord) {
        SdkLogger.debug(TAG, "New request added to sender: ${request.url}")
        mainScope.launch {
            runCatching {
                // Any other code, including HTTP errors, counts as delivered and triggers a flush.
                if (sendRequest(request).code == CODE_NO_INTERNET) {
                    addToBuffer(request)
                } else {
                    launchBufferExecutor()
                }
            }.onFailure {
                // Covers exceptions from anywhere in the block, including the flush.
                addToBuffer(request)
            }
        }
    }

    private fun addToBuffer(request: EventRecord) {
        // Items age out only here. For example, an item registered at 1,000 ms elapsed is dropped
        // by any add at 301,000 ms or later.
        buffer.removeAll { removeIfExpired(request, it) }
        SdkLogger.debug(TAG, "Added to buffer: ${request.url}")
        buffer.add(SenderBufferItem(request))
    }

    private fun launchBufferExecutor() {
        if (buffer.isEmpty()) return
        buffer.filter { it.isInProcessing.not() }.toList().forEach { request ->
            SdkLogger.debug(TAG, "Added to execute from buffer: ${request.request.url}")
            // Set before launching so a later flush pass skips it while this resend runs.
            request.isInProcessing = true
            bufferScope.launch {
                SdkLogger.debug(TAG, "Start execution from buffer: ${request.request.url}")
                runCatching {
                    // A -1 code or a caught exception leaves the item for a later pass.
                    if (sendRequest(request.request).code != CODE_NO_INTERNET) {
                        buffer.remove(request)
                    }
                }
                // Cleared in every outcome so the item can be picked up again.
                request.isInProcessing = false
            }
        }

    }

    fun sendRequest(request: EventRecord): HttpResponse {
        val response = HttpResponse()
        SdkLogger.debug(TAG, "Send request for: ${request.url}\nsize: ${request.url.encodeToByteArray().size}")
        var con: HttpURLConnection? = null
        try {
            con = (URL(request.url).openConnection() as HttpURLConnection).also {
                it.connectTimeout = 30 * 1000 // 30sec
                it.readTimeout = 30 * 1000 // 30sec
                request.headers.forEach { (type: String?, value: String) -> it.setRequestProperty(type, value) }
                it.useCaches = false
                it.doInput = true
                it.doOutput = false
            }
            // The whole body is read into memory, and use closes the stream.
            response.body = BufferedInputStream(con.inputStream).use { it.readBytes() }
            response.code = con.responseCode
        } catch (e: Throwable) {
            SdkLogger.error(TAG, "request error: ${e.message}", e)
        } finally {
            runCatching { con?.disconnect() }
        }
        SdkLogger.log("Request resp code: ${response.code} for ${request.url}")
        return response
    }
}
