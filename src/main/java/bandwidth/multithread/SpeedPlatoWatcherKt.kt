/*
 * Starts a coroutine that decides when a measured speed has levelled off, and returns it with a
 * callback that feeds it speed samples. After an initial delay, the coroutine keeps an older
 * history window and a newer current window of samples. On each tick it compares their averages
 * and completes after enough consecutive close ticks.
 */
package bandwidth.multithread

import app.util.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

// Completes once the current speed stays within 10% of the history speed for dropWindowSize ticks in a row.
fun CoroutineScope.startSpeedPlatoWatcher(
    totalTime: Int,
    windowSize: Int,
    divisor: Int,
): Pair<Deferred<Unit>, SpeedPlatoCallback> {
    val ticks = Channel<Long>(Channel.RENDEZVOUS)
    val deferred = async {
        // Both windows have the same size; for example, windowSize 10 with divisor 2 gives 5 each.
        val speedWindowSize = windowSize / divisor
        val dropWindowSize = windowSize / divisor
        val speedWindowOfSpeeds = ArrayDeque<Long>(speedWindowSize)
        val dropWindowOfSpeeds = ArrayDeque<Long>(dropWindowSize)
        // Delays in milliseconds. A rendezvous channel's trySend only succeeds while this loop is
        // waiting to receive, so samples sent during the delay are dropped.
        delay(totalTime - windowSize.toLong())
        var counter = 0
        var plato = 0
        for (value in ticks) {
            counter++

            if (counter <= (speedWindowSize)) {
                speedWindowOfSpeeds.addLast(value)
            } else {
                dropWindowOfSpeeds.addLast(value)
                if (dropWindowOfSpeeds.size > dropWindowSize) {
                    // Once the current window is full, its oldest sample moves into the history
                    // window. The history window then drops its own oldest, so both windows slide
                    // together.
                    speedWindowOfSpeeds.addLast(dropWindowOfSpeeds.removeFirst())
                }
            }
            if (speedWindowOfSpeeds.size > speedWindowSize) {
                speedWindowOfSpeeds.removeFirst()
            }

            // With sizes 5 and 5, ticks 1–9 only fill the windows, and comparison starts at tick
            // 10.
            if (counter < speedWindowSize + dropWindowSize) {
                AppLog.log("Skip $counter/${speedWindowSize + dropWindowSize}")
                continue
            }

            val averageHistorySpeed = speedWindowOfSpeeds.average()
            val currentSpeed = dropWindowOfSpeeds.average()
            // Relative difference in either direction: history 100 with current 95 gives 0.05.
            val percent = if (averageHistorySpeed > currentSpeed) {
                1 - (currentSpeed / averageHistorySpeed)
            } else {
                (currentSpeed / averageHistorySpeed) - 1
            }

            AppLog.log(
                "averageHistorySpeed: $averageHistorySpeed " +
                        "currentSpeed: ${dropWindowOfSpeeds.average()} percent: $percent\n ${speedWindowOfSpeeds.joinToString(",")} __ ${
                            dropWindowOfSpeeds.joinToString(",")
                        }"
            )

            if (percent < 0.1F) {
                plato++
                AppLog.log("Tick $plato/${dropWindowSize}")
                // Requires dropWindowSize consecutive ticks under 10%; any wider tick resets the
                // count.
                if (plato >= dropWindowSize) {
                    AppLog.log("TEST STOPPED BY PLATO WATCHER")
                    return@async
                }
            } else {
                AppLog.log("Tick = 0")
                plato = 0
            }
        }
    }

    // The sample is converted to Long and offered without suspending; it is lost if the loop is
    // not waiting.
    return deferred to SpeedPlatoCallback { value ->
        ticks.trySend(value.toLong())
    }
}
