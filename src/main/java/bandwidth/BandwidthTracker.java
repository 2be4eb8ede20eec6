package bandwidth;

/**
 * Whether the Vigo SDK records signal strengths now: from the start of a measured session until it stops,
 * except while its playback is paused.
 */
public class BandwidthTracker {
    private boolean tracking;
    private boolean paused;

    public synchronized void startTracking() {
        tracking = true;
        paused = false;
    }

    public synchronized void stopTracking() {
        tracking = false;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized boolean isEnabled() {
        return tracking && !paused;
    }
}
