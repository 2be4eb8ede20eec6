/*
 * Holds a startup time and an offset, both public mutable statics set elsewhere, and adds the
 * offset to stored server times.
 */
package com.welvevik.vkfree.utils;

import app.prefs.GeneralPrefs;

public class TimeUtils {

    public static long sStartupTime;
    public static int delta;

    public static long getDeltaTime() {
        return sStartupTime + delta;
    }

    public static long getServerSaveTime() {
        return GeneralPrefs.getServerSaveTime();
    }

    public static long getServerTime() {
        return GeneralPrefs.getServerTime() - getServerSaveTime() + delta;
    }
}
