package app.transport.test

/** Kind of a single transport test. */
enum class TestKind {
    PING_TEST_OF_SERVICE_HOST, PING_TEST_OF_REFERENCE_HOST, DNS_TEST, REFERENCE_DNS, BANDWIDTH;

    /** Bit of this kind in the config's `test` field. */
    val mask: Int get() = 1 shl ordinal
}
