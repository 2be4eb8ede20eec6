package app.transport.test

/** What a transport test measures for: API calls or playback. */
enum class TestType { API_TEST, PLAYBACK_TEST }
