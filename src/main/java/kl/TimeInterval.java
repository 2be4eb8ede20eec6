package kl;

/** A stretch of elapsed-realtime milliseconds, [start, end]. */
public class TimeInterval {
    final long start;
    final long end;

    public TimeInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
