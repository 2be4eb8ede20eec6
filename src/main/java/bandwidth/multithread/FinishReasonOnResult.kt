/*
 * Maps a request outcome to a FinishReason: true gives Success, false gives RequestException.
 */
package bandwidth.multithread

class FinishReasonOnResult : suspend (Boolean) -> FinishReason {

    override suspend fun invoke(success: Boolean): FinishReason {
        return if (success) FinishReason.Success else FinishReason.RequestException
    }

}
