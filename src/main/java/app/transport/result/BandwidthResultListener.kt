package app.transport.result

import measure.MeasureResult

/** Receives the outcome of each download ([upload] false) or upload measurement of a bandwidth test. */
interface BandwidthResultListener {
    fun onBandwidthResult(url: String, upload: Boolean, result: MeasureResult)
}
