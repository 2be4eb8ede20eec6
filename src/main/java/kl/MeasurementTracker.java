package kl;

import java.util.ArrayList;
import java.util.List;

/**
 * The time the network was busy with measured requests since the last reset: the milliseconds covered by their
 * intervals, overlaps counted once. Sent with the received bytes, it gives the throughput.
 */
public class MeasurementTracker {
    private final List<TimeInterval> intervals = new ArrayList<>();

    public synchronized void add(TimeInterval interval) {
        intervals.add(interval);
    }

    public synchronized int getValue() {
        intervals.sort((a, b) -> Long.compare(a.start, b.start));
        long total = 0;
        long coveredTo = Long.MIN_VALUE;
        for (TimeInterval interval : intervals) {
            long from = Math.max(interval.start, coveredTo);
            if (interval.end > from)
                total += interval.end - from;
            coveredTo = Math.max(coveredTo, interval.end);
        }
        return (int) total;
    }

    public synchronized void reset() {
        intervals.clear();
    }
}
