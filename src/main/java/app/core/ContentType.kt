package app.core

/** Kind of content a Vigo service id measures. */
enum class ContentType { API, VIDEO, AUDIO, GAMING, VOIP }
