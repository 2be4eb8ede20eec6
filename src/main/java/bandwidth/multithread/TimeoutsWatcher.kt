package bandwidth.multithread

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.select

class TimeoutsWatcher(
    private val stopTimeoutMillis: Int,
    private val startDelayMillis: Int,
    private val counter: AtomicLong,
    private val minSpeed: Int
) : suspend (CoroutineScope) -> TimeoutReason? {

    override suspend fun invoke(scope: CoroutineScope): TimeoutReason? {
        // Создаем корутину, которая завершится через stopTimeoutMillis мс
        val stopTimeoutJob = scope.async {
            delay(stopTimeoutMillis.toLong())
            TimeoutReason.StopTimeoutException
        }

        // Создаем корутину, которая завершится через startDelayMillis мс
        // и вернет результат типа TimeoutReason?
        val startDelayJob: Deferred<TimeoutReason?> = scope.async {
            delay(startDelayMillis.toLong())
            if (counter.get() * 8 / startDelayMillis < minSpeed) {
                TimeoutReason.StartTimeoutException
            } else null
        }

        // Ожидаем первое завершение обеих корутин с помощью select
        return select<TimeoutReason?> {
            // Если завершилась первая корутина (stopTimeoutJob),
            // отменяем вторую (startDelayJob) и возвращаем результат первой
            stopTimeoutJob.onAwait {
                startDelayJob.cancel()
                it
            }

            // Если завершилась вторая корутина (startDelayJob)
            startDelayJob.onAwait { result ->
                if (result != null) {
                    // Если результат не null, отменяем первую корутину (stopTimeoutJob)
                    // и возвращаем результат второй
                    stopTimeoutJob.cancel()
                    result
                } else {
                    // Если результат null, ждем завершения первой корутины (stopTimeoutJob)
                    // и возвращаем ее результат (который всегда будет StopTimeoutException)
                    stopTimeoutJob.await()
                }
            }
        }
    }
}
