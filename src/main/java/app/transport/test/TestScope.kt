package app.transport.test

/** Which host a DNS test resolves. */
enum class TestScope { DNS_TEST_OF_SERVICE_HOST, DNS_TEST_OF_REFERENCE_HOST }
