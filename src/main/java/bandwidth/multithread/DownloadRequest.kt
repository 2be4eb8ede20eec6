/*
 * Streams a GET response body through a fixed-size buffer and passes each non-empty chunk's byte
 * count to the progress callback. It returns whether the transfer finished without an exception,
 * logging either outcome. The private header helper adds Host and keep-alive headers before the
 * request runs.
 */
package bandwidth.multithread

import io.ktor.client.HttpClient
import io.ktor.client.request.headers
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.utils.io.readAvailable
import app.util.AppLog
public suspend fun downloadRequest(
    lineCount: Int,
    threadId: Int,
    client: HttpClient,
    url: String,
    bufferSize: Int,
    progressCallback: (Int) -> Unit
) = runCatching {
    client.prepareRequest {
        url(url)
        headers {
            // This resolves to the private String extension below, not the standard scope
            // function, because it takes a URL rather than a lambda.
            apply(url)
        }
        method = HttpMethod.Get
    }.execute {
        val channel = it.bodyAsChannel()
        val buffer = ByteArray(bufferSize)
        var length = channel.readAvailable(buffer, 0, buffer.size)
        // readAvailable returns -1 only at end of stream; a zero-length read skips the callback
        // but keeps looping.
        while (length != -1) {
            if (length > 0) {
                progressCallback.invoke(length)
            }
            length = channel.readAvailable(buffer, 0, buffer.size)
        }
    }
}.onFailure { cause ->
    AppLog.log("DL request error (thread $threadId, req $lineCount): ${cause.message}")
}.onSuccess {
    AppLog.log("DL request done (thread $threadId, req $lineCount)")
}.isSuccess

private fun HeadersBuilder.apply(url: String) {
    // A URL that fails to parse does not throw here; the default is used instead.
    append(HttpHeaders.Host, runCatching { Url(url).host }.getOrDefault(""))
    append(HttpHeaders.Connection, "Keep-Alive")
    append("Keep-Alive", "timeout=30")
}
