package notify.sender

import android.os.SystemClock

/**
 * As a data class, equality includes the time and the mutable flag.
 */
data class SenderBufferItem(
    val request: EventRecord,
    private val registerTimeMills: Long = SystemClock.elapsedRealtime(),
    var isInProcessing: Boolean = false
) {
    // true while the item is younger than the expiration time
    fun isFresh(): Boolean = registerTimeMills + BUFFER_EXPIRATION_TIME_MLLS > SystemClock.elapsedRealtime()

    companion object {

        // 5 min
        private const val BUFFER_EXPIRATION_TIME_MLLS = 300000
    }

}
