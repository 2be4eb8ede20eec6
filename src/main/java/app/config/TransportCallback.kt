package app.config

import app.core.Measurement
import app.transport.test.TestType

/** Receives the result of each transport test (DNS, ping) with its category code. */
interface TransportCallback {
    fun onTransportTest(type: TestType, id: Byte, ip: String, msg: ByteArray, listener: Measurement.Listener)
}
