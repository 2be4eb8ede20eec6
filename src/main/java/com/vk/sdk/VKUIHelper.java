package com.vk.sdk;

import android.content.Context;

/**
 * Holds the application context the SDK reads its settings from.
 */
public class VKUIHelper {
    private static Context sApplicationContext;

    public static void setApplicationContext(Context appContext) {
        if (appContext != null) {
            sApplicationContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        }
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
