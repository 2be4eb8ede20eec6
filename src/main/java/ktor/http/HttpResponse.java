package ktor.http;

import calls.CallInfo;
import client.HttpRequest;
import concurrency.CoroutineScope;

import io.ktor.utils.io.ByteReadChannel;

import http.HttpMessage;
import http.HttpStatus;
import http.HttpVersion;

public abstract class HttpResponse implements HttpMessage, CoroutineScope {
    public abstract CallInfo getCallBody();

    public abstract CallInfo getCallContext();

    public abstract ByteReadChannel getContent();

    public abstract HttpRequest getRequest();

    public abstract HttpStatus getStatus();

    public abstract HttpVersion getVersion();

    public String toString() {
        return "HttpResponse[" + Responses.requestOf(this).getUrl() + ", " + getStatus() + "]";
    }
}
