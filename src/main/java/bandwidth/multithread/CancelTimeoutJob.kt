package bandwidth.multithread

import kotlinx.coroutines.Deferred

/**
 * Cancels the other timeout job and passes the finish reason on.
 */
internal class CancelTimeoutJob(
  private val timeoutJob: Deferred<FinishReason?>
) : suspend (FinishReason) -> FinishReason {
  override suspend fun invoke(reason: FinishReason): FinishReason {
    // The reason is already final, so the pending timeout job is stopped.
    timeoutJob.cancel()
    return reason
  }
}
