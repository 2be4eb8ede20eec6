package app.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvevik.vkfree.TheApp;

/** Usage events, sent to Firebase Analytics: a name, with a text or number value when there is one. */
public class Analytics {

    public static void logEvent(String name) {
        FirebaseAnalytics.getInstance(TheApp.getAppContext()).logEvent(name, null);
    }

    public static void logEvent(String name, String value) {
        logEventWithParam(name, value);
    }

    public static void logEvent(String name, int value) {
        logEventWithValue(name, value);
    }

    public static void logEventValue(String name, String value) {
        logEventWithParam(name, value);
    }

    public static void logEventValue(String name, int value) {
        logEventWithValue(name, value);
    }

    /** Events of a feature (e.g. "feature_widget") with the action taken as their value. */
    public static void logFeatureEvent(String feature, String action) {
        logEventWithParam(feature, action);
    }

    public static void logCategoryEvent(String category, String action) {
        logEventWithParam(category, action);
    }

    public static void logEventWithParam(String name, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        FirebaseAnalytics.getInstance(TheApp.getAppContext()).logEvent(name, params);
    }

    public static void logEventWithValue(String name, int value) {
        Bundle params = new Bundle();
        params.putLong("value", value);
        FirebaseAnalytics.getInstance(TheApp.getAppContext()).logEvent(name, params);
    }
}
