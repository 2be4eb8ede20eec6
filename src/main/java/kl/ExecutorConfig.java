package kl;

/** Timeouts of the SDK's HTTP requests, in milliseconds. */
public class ExecutorConfig {
    public int connectTimeoutMillis = 30000;
    public int readTimeoutMillis = 30000;
}
