/*
 * Measures download speed over several parallel connections and turns the result into a
 * MeasureResult. Worker coroutines start one after another, repeatedly call downloadRequest and
 * add each received chunk to one shared AtomicLong byte counter. A reporter samples that counter
 * every 200 ms and passes smoothed bit rates to onSpeed and to the optional speed-plato watcher. A
 * select races the workers' combined outcome, the speed plato and the timeouts watcher, and the
 * first to finish decides the FinishReason. Everything still running is then cancelled, and
 * buildResult converts bytes and elapsed time into the result.
 */
package bandwidth.multithread

import android.os.SystemClock
import app.util.AppLog
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.yield
import measure.MeasureParams.MeasureMode
import measure.MeasureResult
import java.util.concurrent.atomic.AtomicLong

// Groups the digits in threes from the right, separated by dots.
private fun groupDigits(value: Long): String =
    value.toString().reversed().chunked(3).joinToString(".").reversed()

/**
 * Suspends until one race outcome is reached and every helper started here has been cancelled, so
 * it does not return while downloads or reporting are still running.
 */
internal suspend fun dlMultithreadMeasure(
    request: HttpClient,
    url: String,
    startTimeout: Int,
    checkInterval: Int,
    stopAfterStartTimeout: Int,
    maxChunkSize: Int,
    threadCount: Int,
    mode: MeasureMode,
    rejectFlukeCheck: Boolean,
    onSpeed: (Long) -> Unit,
): MeasureResult =
    coroutineScope {
        // Workers run in this separate scope, capped at threadCount concurrent IO threads; they
        // are not children of coroutineScope, so only the cancel in the finally block below stops
        // them.
        val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(threadCount))
        AppLog.log("MT DL: start for: $url maxChunk=$maxChunkSize stopTimeout=$stopAfterStartTimeout")
        val downloaded = AtomicLong(0L)
        val startMs = SystemClock.elapsedRealtime()

        val requests = (0 until threadCount).map { index ->
            val threadNumber = index + 1
            scope.async {
                // Staggers the workers' starts, so with three workers they begin after 0, 300 and
                // 600 ms.
                delay(index * 300L)
                var hadSuccess = false
                var failureInRow = 0
                var requestNumber = 0
                // Keeps requesting until three failures in a row, or until the first success when the fluke check is off.
                while (true) {
                    yield()
                    requestNumber++
                    AppLog.log("MT DL: Thread $threadNumber, request $requestNumber start")
                    val result = downloadRequest(
                        lineCount = requestNumber,
                        threadId = threadNumber,
                        client = request,
                        url = url,
                        bufferSize = maxChunkSize,
                        progressCallback = { downloaded.addAndGet(it.toLong()) },
                    )
                    // When the fluke check is off, the first successful request ends the worker
                    // with true; otherwise it keeps downloading and only remembers that a success
                    // happened.
                    if (result) {
                        if (!rejectFlukeCheck) return@async true
                        hadSuccess = true
                        failureInRow = 0
                    } else {
                        failureInRow++
                        if (failureInRow >= 3) {
                            break
                        }
                        // Only the first two failures in a row get a 500 ms pause, because the
                        // third breaks out of the loop above.
                        delay(500L)
                    }
                    yield()
                    AppLog.log("MT DL: Thread $threadNumber, request $requestNumber done, success=$result")
                }
                AppLog.log("MT DL: Thread $threadNumber giving up after $failureInRow consecutive failures")
                // Reached only after three consecutive failures, so with the fluke check on the
                // worker reports whether any earlier request succeeded.
                hadSuccess
            }
        }

        val requestsJob = async {
            // Waits for every worker and yields true if at least one reported success.
            requests.awaitAll().any { it }
        }

        val speedPlatoWatcher = if (mode is MeasureMode.SpeedPlato) {
            startSpeedPlatoWatcher(mode.totalTime, 1000, 200)
        } else null
        val speedPlato = speedPlatoWatcher?.first

        val speedReporterJob = startDlSpeedReporter(this, downloaded) { speed ->
            onSpeed(speed)
            speedPlatoWatcher?.second?.onSpeed?.invoke(speed)
        }

        val timeouts = startDlTimeoutsWatcher(this, stopAfterStartTimeout, startTimeout, downloaded, checkInterval)

        // The first clause to complete wins, and cancelling the other sources afterwards keeps
        // late results from counting.
        val testFinishReason = try { select<FinishReason> {
            if (speedPlato != null) {
                speedPlato.onAwait { FinishReason.SuccessBySpeedPlato }
            }
            requestsJob.onAwait { if (it) FinishReason.Success else FinishReason.RequestException }
            timeouts.onAwait(TestFinishReasonSuspend())
        } } finally {
            // Runs even if the select throws, so worker downloads never outlive this call.
            scope.cancel()
        }

        // coroutineScope waits for all its children, and the reporter loops forever, so these
        // cancels are needed for the function to return.
        requestsJob.cancel()
        speedReporterJob.cancel()
        speedPlato?.cancel()
        timeouts.cancel()

        // Elapsed time includes the staggered starts and retry pauses, not only the time spent
        // transferring bytes.
        val elapsed = (SystemClock.elapsedRealtime() - startMs).toInt()
        buildResult(this, testFinishReason, downloaded, elapsed)
    }

private fun buildResult(
    scope: CoroutineScope,
    reason: FinishReason,
    downloaded: AtomicLong,
    downloadTimeMills: Int,
): MeasureResult = when (reason) {
    FinishReason.Success, FinishReason.StopTimeoutException, FinishReason.SuccessBySpeedPlato -> {
        // For example, 5,000,000 bytes in 2000 ms gives 5,000,000 / 2.0 = 2,500,000 bytes per
        // second, truncated to Int.
        val speedBytesPerSec = runCatching {
            (downloaded.get() / (downloadTimeMills / 1000.0f)).toInt()
        }.getOrDefault(0)
        AppLog.log(
            "MT DL: SUCCESS $reason" +
                "\ndlTimeMills=$downloadTimeMills" +
                "\ndownloadedBytes=${downloaded.get()}" +
                "\nspeedBytesPerSec=$speedBytesPerSec"
        )
        MeasureResult.Success(
            timeMillis = downloadTimeMills,
            speedBytesPerSec = speedBytesPerSec,
            size = downloaded.get(),
        )
    }
    // These reasons discard whatever was downloaded and report failure.
    FinishReason.StartTimeoutException, FinishReason.RequestException -> {
        AppLog.log(
            "MT DL: FAIL $reason" +
                "\ndlTimeMills=$downloadTimeMills" +
                "\ndownloadedBytes=${downloaded.get()}"
        )
        MeasureResult.Failed
    }
}

private fun startDlSpeedReporter(
    scope: CoroutineScope,
    downloaded: AtomicLong,
    onSpeed: (Long) -> Unit,
): Deferred<Unit> = scope.async {
    var lastBytes = downloaded.get()
    val speeds = ArrayDeque<Long>(3)
    var lastTs = SystemClock.elapsedRealtime()
    // Zero marks that no accepted sample exists yet, so the first accepted sample is used
    // unsmoothed.
    var smoothed = 0.0
    ensureActive()
    delay(200L)
    while (true) {
        val now = SystemClock.elapsedRealtime()
        val current = downloaded.get()
        val dBytes = current - lastBytes
        val dt = now - lastTs
        if (dt > 0L) {
            var rawBytesPerSec = dBytes.toDouble() / dt * 1000.0
            // Intervals below 1000 bytes per second are skipped, yet lastTs and lastBytes still
            // advance below, so those bytes never count in a later interval.
            if (rawBytesPerSec >= 1000.0) {
                // Exponential smoothing against the previous sample.
                if (smoothed != 0.0) {
                    // For example, a previous 1,000,000 B/s and a raw 2,000,000 B/s give 1,250,000
                    // B/s, reported as 10,000,000 bits per second.
                    rawBytesPerSec = smoothed + 0.25 * (rawBytesPerSec - smoothed)
                }
                speeds.addLast(rawBytesPerSec.toLong())
                if (speeds.size > 3) speeds.removeFirst()
                val lastSpeed = speeds.lastOrNull()
                if (lastSpeed != null) {
                    val smoothedBitsPerSec = lastSpeed * 8
                    onSpeed(smoothedBitsPerSec)
                    AppLog.log("MT DL: speed: ${groupDigits(smoothedBitsPerSec / 1000)} mbit/s")
                    ensureActive()
                }
                smoothed = rawBytesPerSec
            }
        }
        lastTs = now
        lastBytes = current
        ensureActive()
        delay(200L)
    }
}

private fun startDlTimeoutsWatcher(
    scope: CoroutineScope,
    stopAfterStartTimeout: Int,
    startTimeout: Int,
    downloaded: AtomicLong,
    checkInterval: Int,
): Deferred<FinishReason> = scope.async {
    // The FinishReason produced by the TimeoutsWatcher block becomes this Deferred's value, which
    // the select in dlMultithreadMeasure races against the other outcomes.
    coroutineScope(TimeoutsWatcher(stopAfterStartTimeout, startTimeout, downloaded, checkInterval))
}
