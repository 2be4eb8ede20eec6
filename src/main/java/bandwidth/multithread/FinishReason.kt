package bandwidth.multithread

/** Why a multi-request bandwidth test stopped. */
enum class FinishReason { Success, SuccessBySpeedPlato, RequestException, StartTimeoutException, StopTimeoutException }
