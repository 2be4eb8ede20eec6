/*
 * Abstract HTTP client response that is both an HttpMessage and a CoroutineScope. Subclasses
 * supply the client call, the body as a ByteReadChannel, the originating request, the status and
 * the protocol version. The class itself implements only a debug string built from the request URL
 * and the status.
 */
package ktor.http;

import io.ktor.client.call.HttpClientCall;
import io.ktor.client.request.HttpRequest;
import kotlinx.coroutines.CoroutineScope;

import io.ktor.utils.io.ByteReadChannel;

import io.ktor.http.HttpMessage;
import io.ktor.http.HttpStatusCode;
import io.ktor.http.HttpProtocolVersion;

public abstract class HttpResponse implements HttpMessage, CoroutineScope {
    public abstract HttpClientCall getCallBody();

    public abstract HttpClientCall getCallContext();

    public abstract ByteReadChannel getContent();

    public abstract HttpRequest getRequest();

    public abstract HttpStatusCode getStatus();

    public abstract HttpProtocolVersion getVersion();

    public String toString() {
        return "HttpResponse[" + getRequest().getUrl() + ", " + getStatus() + "]";
    }
}
