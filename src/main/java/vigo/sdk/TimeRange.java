/*
 * Immutable pairing of a code with start and end times in milliseconds.
 */
package vigo.sdk;

public class TimeRange {
    private final int code;
    private final long startMillis;
    private final long endMillis;

    /**
     * Leaves the end time at 0, so getEndMillis returns 0 for ranges built this way.
     */
    TimeRange(int code, long startMillis) {
        this.code = code;
        this.startMillis = startMillis;
        this.endMillis = 0;
    }



    int getCode() {
        return code;
    }

    public long getEndMillis() {
        return endMillis;
    }

    TimeRange(int code, long startMillis, long endMillis) {
        this.code = code;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
