package app.config

import app.transport.test.TransportTestConfig
import app.core.ContentType

/**
 * Config paired with the [ContentType] it was registered for.
 */
data class ConfigWithSessionContentType(
    val contentType: ContentType,
    val isBackgroundMode: Boolean,
    val config: TransportTestConfig,
)
