package bandwidth.multithread

import kotlinx.coroutines.Deferred

/**
 * Returns the given finish reason after cancelling the other timeout job,
 * or waits for the other timeout job when there is no reason yet.
 */
internal class AwaitTimeoutJob(
  private val timeoutJob: Deferred<FinishReason>
) : suspend (FinishReason?) -> FinishReason {
  override suspend fun invoke(reason: FinishReason?): FinishReason {
    // A non-null reason wins and stops the timeout job; null defers to the timeout's own reason.
    if (reason != null) {
      timeoutJob.cancel()
      return reason
    }
    return timeoutJob.await()
  }
}
