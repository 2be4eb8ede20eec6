package bandwidth.multithread

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.select

class TimeoutsWatcher(
    private val timeoutMs: Int,
    private val windowMs: Int,
    private val byteCount: AtomicLong,
    private val minSpeed: Int,
) : suspend (CoroutineScope) -> FinishReason {

    override suspend fun invoke(scope: CoroutineScope): FinishReason {
        // Создаем корутину, которая завершится через stopTimeoutMillis мс
        val stopTimeoutJob = scope.async {
            delay(timeoutMs.toLong())
            FinishReason.StopTimeoutException
        }
        // Создаем корутину, которая завершится через startDelayMillis мс
        val startDelayJob = scope.async {
            // Bytes*8/windowMs gives kbit/s, so 125000 bytes over 1000 ms gives 1000 before it is
            // compared with minSpeed. A zero windowMs throws on division.
            delay(windowMs.toLong())
            // null when the transferred amount reached the minimum speed within the window
            byteCount
                .get()
                .times(8)
                .div(windowMs)
                .takeIf { it < minSpeed }
                ?.let { FinishReason.StartTimeoutException }
        }

        // Ожидаем первое завершение обеих корутин с помощью select
        return select {
            // Whichever job completes first wins, and its clause handler receives the other job.
            stopTimeoutJob.onAwait(CancelTimeoutJob(startDelayJob))
            startDelayJob.onAwait(AwaitTimeoutJob(stopTimeoutJob))
        }
    }
}
