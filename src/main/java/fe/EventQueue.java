package fe;

import java.util.ArrayDeque;

/**
 * Events of the Vigo SDK waiting to be sent, oldest first. The last one is still open: measurements are added to it
 * until it is sent, when a fresh event takes its place.
 */
public class EventQueue<T> {

    public interface EventUpdater<T> {
        /** Gets the open event (null when there is none) and returns it updated, or null to leave the queue as it is. */
        T apply(T last);
    }

    private final ArrayDeque<T> events = new ArrayDeque<>();

    public synchronized void add(T event) {
        events.addLast(event);
    }

    public synchronized T poll() {
        return events.pollFirst();
    }

    public synchronized boolean isEmpty() {
        return events.isEmpty();
    }

    /** True when only the open event is queued. */
    public synchronized boolean isLastEvent() {
        return events.size() == 1;
    }

    /** Puts a fresh open event in place of the last one and returns the last one. */
    public synchronized T replaceLast(T event) {
        T last = events.pollLast();
        events.addLast(event);
        return last;
    }

    public synchronized void updateLast(EventUpdater<T> updater) {
        T last = events.peekLast();
        T updated = updater.apply(last);
        if (updated != null && last != null) {
            events.pollLast();
            events.addLast(updated);
        }
    }

    public synchronized void clear() {
        events.clear();
    }
}
