package app.transporttest

import app.transport.test.TransportTestConfig

/** The transport test config of the service, once loaded: it drives the tests while the app is in the background. */
internal object ServiceConfigHolder {
    /**
     * Volatile, so a config written on one thread is seen by readers on others.
     */
    @Volatile
    var config: TransportTestConfig? = null
}
