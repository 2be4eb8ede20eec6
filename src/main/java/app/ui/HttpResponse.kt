package app.ui

/** Status code and body of an HTTP request; the code stays -1 when no answer came. */
class HttpResponse {
    var code: Int = -1
    var body: ByteArray? = null
}
