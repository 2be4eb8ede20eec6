/*
 * Ignores its Unit input and always returns FinishReason.SuccessBySpeedPlato.
 */
package bandwidth.multithread

class SuccessReason : suspend (Unit) -> FinishReason {

    override suspend fun invoke(unit: Unit): FinishReason {
        return FinishReason.SuccessBySpeedPlato
    }

}
