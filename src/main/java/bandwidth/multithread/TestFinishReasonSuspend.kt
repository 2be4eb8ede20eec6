package bandwidth.multithread

// Возвращает переданную причину завершения теста без изменений
class TestFinishReasonSuspend : suspend (TimeoutReason) -> TimeoutReason {
    override suspend fun invoke(reason: TimeoutReason): TimeoutReason {

        return reason
    }
}
