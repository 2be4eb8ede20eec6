/*
 * Returns the given FinishReason unchanged, for use as a suspend mapping function.
 */
package bandwidth.multithread

class FinishReasonPassthrough : suspend (FinishReason) -> FinishReason {

    override suspend fun invoke(value: FinishReason): FinishReason {
        return value
    }

}
