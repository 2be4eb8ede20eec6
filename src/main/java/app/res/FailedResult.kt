/*
 * Counts failed tests. add folds in another FailedResult's count and ignores other listener kinds,
 * and toCallback writes the count as one int.
 */
package app.res

import app.core.Callback
import app.core.Measurement

/** Failed tests. */
data class FailedResult(var count: Int) : Measurement.Listener {
    override fun toCallback(): Callback = Callback.obtain().putInt(count)

    override fun add(other: Measurement.Listener) {
        if (other is FailedResult) {
            count += other.count
        }
    }
}
