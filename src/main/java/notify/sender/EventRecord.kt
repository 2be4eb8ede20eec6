/*
 * Holds a request URL and its headers, with equality and hashing based on both.
 */
package notify.sender

class EventRecord(
    val url: String,
    val headers: Map<String, String>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventRecord) return false

        if (url != other.url) return false
        if (headers != other.headers) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares, keeping hashes consistent with equality.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + headers.hashCode()
        return result
    }

    override fun toString(): String = "NotifyRequest(url=$url, headers=$headers)"
}
