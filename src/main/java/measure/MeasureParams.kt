package measure

/** Settings of a bandwidth measurement. */
object MeasureParams {
    /** How a measurement may end early: never, or once its speed levels off ([totalTime] ms is the test's length). */
    sealed class MeasureMode {
        object Default : MeasureMode()

        data class SpeedPlato(val totalTime: Int) : MeasureMode()
    }
}
