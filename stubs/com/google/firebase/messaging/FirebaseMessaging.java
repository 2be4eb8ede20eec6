/*
 * Stand-in for Firebase Cloud Messaging's client, which is not served here. There is no push server: the
 * registration token is made on the device once, kept in its own preferences, and handed out as a real Task.
 */
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final SharedPreferences prefs;

    private FirebaseMessaging(FirebaseApp app) {
        prefs = app.getApplicationContext().getSharedPreferences("firebase_messaging", 0);
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance());
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
