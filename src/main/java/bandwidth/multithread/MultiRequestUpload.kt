/*
 * Measures upload speed by running several parallel workers that send HTTP upload requests in
 * adaptively sized chunks while adding transferred bytes to one shared counter. The main function
 * starts the workers in a separate IO scope limited to threadsCount, then races three outcomes
 * with select: all workers finishing, the timeouts watcher, and an optional speed-plateau watcher.
 * While they run, speedReporter samples the shared counter every 200 ms, smooths the rate and
 * forwards it to the UI and to the plateau watcher. Whichever outcome comes first decides the
 * FinishReason, every other job is cancelled, and reportResult turns the reason plus the elapsed
 * time into a result.
 */
package bandwidth.multithread

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.yield
import android.os.SystemClock
import io.ktor.client.HttpClient
import measure.MeasureParams.MeasureMode as UploadSource
import measure.MeasureResult as UploadResult
import app.util.AppLog as LoggerWrapper

/**
 * Inserts a dot every three digits from the right: 1234567 reverses to "7654321", chunks into
 * "765","432","1", joins to "765.432.1" and reverses back to "1.234.567".
 */
private fun groupDigits(value: Long): String {
  return value.toString().reversed().chunked(3).joinToString(".").reversed()
}

/**
 * Maps success-like reasons to a Success carrying a rate, and start-timeout or request failures to
 * Failed; the when covers each reason listed here.
 */
private fun reportResult(
  isActive: CoroutineScope,
  result: FinishReason,
  fileSize: AtomicLong,
  ulTimeMills: Int
): UploadResult {
  return when (result) {
    FinishReason.Success, FinishReason.StopTimeoutException, FinishReason.SuccessBySpeedPlato -> {
      // Divides total bytes by elapsed seconds: 5_000_000 bytes over 2500 ms gives 2_000_000 per
      // second.
      val speedKbS = try {
        (fileSize.get() / (ulTimeMills / 1000.0f)).toInt()
      } catch (exception: Throwable) {
        0
      }
      LoggerWrapper.debug(
        "SUCCESS ${result}"
            + "\nulTimeMills=$ulTimeMills"
            + "\nuploadFileSizeBytes=${fileSize.get()}"
            + "\nspeedKbS=$speedKbS",
      )
      UploadResult.Success(ulTimeMills, speedKbS, fileSize.get())
    }

    FinishReason.StartTimeoutException, FinishReason.RequestException -> {
      LoggerWrapper.debug(
        "FAIL ${result}"
            + "\nulTimeMills=$ulTimeMills"
            + "\nuploadFileSizeBytes=${fileSize.get()}"
            + "\n",
      )
      UploadResult.Failed
    }
  }
}

/**
 * Runs until cancelled, reporting a smoothed rate from the shared byte counter every 200 ms.
 */
private fun speedReporter(
  isActive: CoroutineScope,
  bytesTransferred: AtomicLong,
  notifyUi: (speedBps: Long) -> Unit
) = isActive.async {
  val reportIntervalMs = 200L
  val anomaliesThresholdBps = 1_000L
  val bandwidthSamplesSize = 3

  var prevBytesTransferred = bytesTransferred.get()
  var prevTimeNano = SystemClock.elapsedRealtime()
  val hysteresisSamples = ArrayDeque<Long>(bandwidthSamplesSize)
  var hysteresisLimit = 0.0

  ensureActive()
  delay(reportIntervalMs)
  while (true) {
    val currentTimeNano = SystemClock.elapsedRealtime()
    bytesTransferred.get().let { currentBytesTransferred ->
      val bytesReceivedDelta = currentBytesTransferred - prevBytesTransferred
      val elapsedDeltaNano = currentTimeNano - prevTimeNano
      if (elapsedDeltaNano > 0L) {
        // elapsedRealtime counts milliseconds, so bytes per millisecond times 1000 gives bytes per
        // second.
        val bytesReceivedPerSecond = bytesReceivedDelta / elapsedDeltaNano.toDouble() * 1000.0
        // speeds below the threshold are treated as anomalies and skipped
        if (bytesReceivedPerSecond >= anomaliesThresholdBps) {
          val speedBpsOriginal = if (hysteresisLimit == 0.0) {
            // first measurement
            bytesReceivedPerSecond
          } else {
            // simple hysteresis
            val stepFactor = 0.25
            // Moves a quarter of the way from the previous value toward the new sample: previous
            // 1_000_000 and sample 2_000_000 give 1_250_000.
            hysteresisLimit - (hysteresisLimit - bytesReceivedPerSecond) * stepFactor
          }

          // Keeps at most the three newest smoothed values; only the newest is reported,
          // multiplied by 8 to get bits.
          hysteresisSamples.addLast(speedBpsOriginal.toLong())
          if (hysteresisSamples.size > bandwidthSamplesSize) {
            hysteresisSamples.removeFirst()
          }
          hysteresisSamples.lastOrNull()?.let { speedBpsLimited: Long ->
            // report speed
            val speedBits = speedBpsLimited * 8
            notifyUi(speedBits)
            LoggerWrapper.debug("speed changed: ${groupDigits(speedBits / 1000)} mbit/s")
            ensureActive()
          }
          // Only accepted samples update the smoothing base, so skipped low-rate intervals do not
          // drag it down.
          hysteresisLimit = speedBpsOriginal
        }
      }
      prevBytesTransferred = currentBytesTransferred
      prevTimeNano = currentTimeNano
      ensureActive()
      delay(reportIntervalMs)
    }
  }
}

/**
 * Wraps TimeoutsWatcher in its own coroutineScope so the upload can select on its FinishReason.
 */
private fun timeoutsWatcher(
  isActive: CoroutineScope,
  startTimeoutMs: Int,
  stopTimeoutMs: Int,
  bytesTransferred: AtomicLong,
  canRetry: Int
) = isActive.async {
  coroutineScope(TimeoutsWatcher(startTimeoutMs, stopTimeoutMs, bytesTransferred, canRetry))
}

/**
 * @param minSize Minimum chunk size for one request
 * @param maxRequestSize Max chunk to upload per request
 * @param fullSize How much bytes should be uploaded
 * @param sequential true - every request reads the remaining size without reserving its chunk. false - every request reserves its chunk from the remaining size.
 */
internal suspend fun ulMultithreadMeasure(
  uploadConfig: HttpClient,
  uploadUrl: String,
  fullSize: Int,
  stopTimeoutMs: Int,
  canRetry: Int,
  startTimeoutMs: Int,
  minSize: Int,
  maxRequestSize: Int,
  threadsCount: Int,
  sequential: Boolean,
  uploadSpeedLimitSource: UploadSource,
  notifyUi: (speedBps: Long) -> Unit
): UploadResult {
  // requests run in their own scope limited to threadsCount parallel workers
  val uploadScope = CoroutineScope(Dispatchers.IO.limitedParallelism(threadsCount))
  LoggerWrapper.debug("MT UL: max request size: ${maxRequestSize}")
  LoggerWrapper.debug("MT UL: full size: ${fullSize}")

  val bytesTransferred = AtomicLong(0)
  // Start time in milliseconds; the total duration passed to reportResult is measured from here.
  val startTimestampNano = SystemClock.elapsedRealtime()

  val bytesToUpload = AtomicLong(fullSize.toLong())
  val uploadRequestsList: ArrayList<Deferred<Boolean>> = ArrayList(threadsCount)
  // Worker n waits 300 ms times (n - 1) before its first request, so worker 3 starts after 600 ms.
  for (requestNr in 1..threadsCount) {
    uploadRequestsList += uploadScope.async {
      // to prevent requests start at same time
      delay(300L * (requestNr - 1))

      var uploadBytesStep = minSize.toLong()
      var subRequestNr = 0
      val uploadResultsList = ArrayList<Boolean>()
      var requestStartTimeNano: Long
      do {
        // In parallel mode addAndGet reserves this step from the shared remainder and returns what
        // is left afterwards, which can go negative.
        val currentBytesToUpload: Long =
          if (sequential) bytesToUpload.get()
          else bytesToUpload.addAndGet(-uploadBytesStep)

        // Adding the step back gives the remainder before reservation; the request takes that or
        // the step, whichever is smaller. With 300 bytes left and a step of 500, current is -200
        // and the request sends 300 bytes.
        val requestSize =
          (if (currentBytesToUpload + uploadBytesStep <= 0L) break else currentBytesToUpload + uploadBytesStep)
            .let { if (it < uploadBytesStep) it else uploadBytesStep }
        subRequestNr += 1

        LoggerWrapper.debug("Th/Rq: $requestNr/$subRequestNr start. Size: ${requestSize}")
        requestStartTimeNano = SystemClock.elapsedRealtime()
        yield()
        uploadResultsList += uploadRequest(
          client = uploadConfig,
          url = uploadUrl,
          chunkSize = requestSize.toInt(),
          progressListener = { newBytesTransferred -> bytesTransferred.addAndGet(newBytesTransferred.toLong()) }
        )
        yield()
        val reqDurationNano = SystemClock.elapsedRealtime() - requestStartTimeNano
        LoggerWrapper.debug("Th/Rq: $requestNr/$subRequestNr end. Duration: ${reqDurationNano}")
        // A zero or negative remainder means this request took the last bytes, so the worker
        // stops.
        val uploadEdge = currentBytesToUpload <= 0L
        if (uploadEdge) {
          break
        }
        // Durations are in milliseconds: at most 250 doubles the step up to maxRequestSize and the
        // remainder, at least 500 halves it but not below minSize, and anything between keeps it,
        // capped by the remainder.
        uploadBytesStep = if (reqDurationNano <= 250L) {
          // хорошо, значит еще место есть, увеличиваем размер запроса
          // увеличиваем в 2 раза силу запроса!
          minOf(
            uploadBytesStep * 2,
            minOf(maxRequestSize.toLong(), currentBytesToUpload)
          )
        } else if (reqDurationNano >= 500) {
          // плохо, не влезли в слот должного времени
          // уменьшаем размер запроса вдвое
          maxOf(minSize.toLong(), uploadBytesStep / 2)
        } else {
          // на грани
          minOf(uploadBytesStep, currentBytesToUpload)
        }
      } while (true)
      // A worker counts as successful when at least one of its requests returned true.
      uploadResultsList.any { singleUploadRequestResult -> singleUploadRequestResult }
    }
  }
  // The try/finally is needed because uploadScope is not a child of this coroutineScope and would
  // keep running after an exception.
  return try { coroutineScope {
    val allUploadRequestsList = async(block = AllRequestsSucceeded(uploadRequestsList))
    val uploadSpeedPlatoFeedback: Pair<Deferred<Unit>, SpeedPlatoCallback>? =
      if(uploadSpeedLimitSource is UploadSource.SpeedPlato) {
        startSpeedPlatoWatcher(uploadSpeedLimitSource.totalTime, 1000, 200)
      } else null
    val speedReportJob = speedReporter(this, bytesTransferred, {
      notifyUi(it)
      uploadSpeedPlatoFeedback?.second?.onSpeed?.invoke(it)
    })
    val timeoutsWatcherJob = timeoutsWatcher(
      isActive = this,
      startTimeoutMs = startTimeoutMs,
      stopTimeoutMs = stopTimeoutMs,
      bytesTransferred = bytesTransferred,
      canRetry = canRetry
    )
    // The first clause to complete decides the reason; the plateau clause exists only in
    // SpeedPlato mode.
    val result = select<FinishReason> {
      uploadSpeedPlatoFeedback?.first?.onAwait(SuccessReason())
      allUploadRequestsList.onAwait(FinishReasonOnResult())
      timeoutsWatcherJob.onAwait(FinishReasonPassthrough())
    }
    // Stops the workers and watchers still running, so that neither requests nor reports continue
    // after the result is chosen.
    uploadScope.cancel()
    allUploadRequestsList.cancel()
    uploadSpeedPlatoFeedback?.first?.cancel()
    speedReportJob.cancel()
    timeoutsWatcherJob.cancel()
    val uploadTimeMills = (SystemClock.elapsedRealtime() - startTimestampNano).toInt()
    reportResult(this, result, bytesTransferred, uploadTimeMills)
  } } finally {
    uploadScope.cancel()
  }
}
