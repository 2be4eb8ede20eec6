package playback;

import java.util.TreeMap;

/** A player the Vigo SDK polls once a second when it has no ExoPlayer to listen to. */
public interface PollCallback {
    /**
     * A TreeMap keeps its keys in ascending order, so iteration runs from the lowest key up.
     */
    TreeMap<Integer, Integer> getBitrateMap();

    int getBitrate();

    int getBufferedPercentage();

    long getDuration();

    long getCurrentPosition();
}
