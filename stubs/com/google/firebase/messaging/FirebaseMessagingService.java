/*
 * Stand-in for Firebase Cloud Messaging's service, which is not served here. No push server reaches it: a message
 * comes as an intent started at the service, whose extras are the message; it is handed to onMessageReceived
 * off the main thread, as FCM does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getExtras() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        RemoteMessage message = new RemoteMessage(intent.getExtras());
        executor.execute(() -> {
            onMessageReceived(message);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
