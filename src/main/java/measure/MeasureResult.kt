package measure

/** Outcome of a download or upload measurement. */
sealed class MeasureResult {
    data class Success(val timeMillis: Int, val speedBytesPerSec: Int, val size: Long) : MeasureResult()

    object Failed : MeasureResult()
}
