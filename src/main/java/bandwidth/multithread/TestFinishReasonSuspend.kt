package bandwidth.multithread

// Возвращает переданную причину завершения теста без изменений
class TestFinishReasonSuspend : suspend (FinishReason) -> FinishReason {
    /**
     * Never suspends; the suspend signature only satisfies the function type.
     */
    override suspend fun invoke(reason: FinishReason): FinishReason {

        return reason
    }
}
