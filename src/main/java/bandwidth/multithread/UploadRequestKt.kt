/*
 * Sends one POST of random bytes with host and keep-alive headers. It reports the byte count on
 * success and turns any thrown failure into false.
 */
package bandwidth.multithread

import app.util.AppLog
import io.ktor.client.HttpClient
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.content.ByteArrayContent
import kotlin.random.Random

suspend fun uploadRequest(
    client: HttpClient,
    url: String,
    chunkSize: Int,
    progressListener: (Int) -> Unit,
): Boolean {
    return try {
        // Fresh random bytes are generated on each call; a negative chunkSize throws here and ends
        // as false.
        val bytes = Random.nextBytes(chunkSize)

        client.post {
            method = HttpMethod.Post
            url(url)
            headers { addHeaders(url, this) }
            setBody(ByteArrayContent(bytes, ContentType.Application.OctetStream))
        }
        // Called once, with the whole chunk size, only after post returns without throwing.
        progressListener(chunkSize)
        true
    } catch (throwable: Throwable) {
        AppLog.log("error: ${throwable.message}")
        false
    }
}

private fun addHeaders(url: String, headersBuilder: HeadersBuilder) {
    // If the URL cannot be parsed, the Host header falls back to the default value instead of
    // throwing.
    headersBuilder.append("Host", runCatching { Url(url).host }.getOrDefault(""))
    headersBuilder.append("Connection", "Keep-Alive")
    headersBuilder.append("Keep-Alive", "timeout=30")
}
