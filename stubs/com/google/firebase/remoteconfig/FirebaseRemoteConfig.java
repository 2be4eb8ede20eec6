/*
 * Stand-in for Firebase Remote Config, which is not served here. No config server is reached and the app sets no
 * defaults, so every key has Remote Config's static value: "" as a string, 0 as a number, false as a boolean.
 * The app's own getters then fall back to their defaults.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
