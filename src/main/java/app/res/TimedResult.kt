/*
 * Counts successful tests with their summed time. add adds both fields from another TimedResult
 * and ignores other kinds, and toCallback writes count and then duration as two ints.
 */
package app.res

import app.core.Callback
import app.core.Measurement

/** Successful tests and their summed duration in milliseconds. */
data class TimedResult(var count: Int, var duration: Int) : Measurement.Listener {
    override fun toCallback(): Callback = Callback.obtain().putInt(count).putInt(duration)

    override fun add(other: Measurement.Listener) {
        if (other is TimedResult) {
            count += other.count
            duration += other.duration
        }
    }
}
