package kl;

/**
 * Playback time of the Vigo SDK's sessions: the milliseconds summed so far and the elapsed-realtime mark
 * of the running stretch (0 when none runs).
 */
public class TimeAccumulator {
    public int total;
    public long startedAt;
}
