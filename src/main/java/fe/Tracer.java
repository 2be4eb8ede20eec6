package fe;

import app.util.AppLog;

/** The SDK's trace of what it reports (locations, cells, operators, whole packets), written to the app's log. */
public enum Tracer {
    INSTANCE;

    private static final String TAG = "VigoTrace";

    /** One trace line; an important one goes out as a warning. */
    public void log(String tag, String message, boolean important) {
        if (important) {
            AppLog.warn(TAG, tag + ": " + message);
        } else {
            AppLog.debug(TAG, tag + ": " + message);
        }
    }

    /** A whole packet as it is sent. */
    public void dump(String packet) {
        AppLog.debug(TAG, "packet: " + packet);
    }
}
