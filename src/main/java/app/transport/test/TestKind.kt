package app.transport.test

/** Kind of a single transport test. */
enum class TestKind { PING_TEST_OF_SERVICE_HOST, PING_TEST_OF_REFERENCE_HOST, DNS_TEST, REFERENCE_DNS, BANDWIDTH }
