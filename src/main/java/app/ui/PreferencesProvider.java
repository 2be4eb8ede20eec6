package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

/** The Vigo SDK's own preferences: saved configs, boot params and counters. */
public class PreferencesProvider {
    private final SharedPreferences preferences;

    public PreferencesProvider(Context context) {
        preferences = context.getSharedPreferences("vigo_sdk", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
