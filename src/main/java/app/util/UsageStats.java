package app.util;

/** Records that a part of the app was opened (its number, e.g. 32 = the settings) as a "usage" event. */
public class UsageStats {

    public static void record(int part) {
        Analytics.logEventWithValue("usage", part);
    }
}
