package com.welvevik.vkfree;

import android.provider.Settings;

/** The app as a device starts it: the device has its Android id before the app runs (Robolectric's has none). */
public class HostApp extends TheApp {
    @Override
    public void onCreate() {
        // Stored before super.onCreate so the id is already there while the app starts, as on a
        // device.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
