/*
 * Runs one background job chosen by the "tag" string in its input data: a widget reminder
 * notification, marking the user online, refetching server time, re-registering the device with
 * the current FCM token, or sending an automatic reply to a user. Every return gives success,
 * including when a task throws, so failures are not reported as failed work. The token job turns
 * the asynchronous Firebase Task into a blocking step: the listeners store the token and notify
 * tokenLock, while doWork waits on it for up to three seconds.
 */
package com.welvevik.vkfree.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.feed.OverlayImages;
import app.prefs.GeneralPrefs;
import app.util.Analytics;
import app.util.AppLog;
import app.vk.task.GetServerTimeTask;
import app.vk.task.RegisterDeviceTask;
import app.vk.task.ResolveLinkTask;
import app.vk.task.SendMessageTask;
import app.vk.task.SetActivityTask;
import app.vk.task.SetOnlineTask;
import api.IntentFactory;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.gcm.FcmService;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.welvevik.vkfree.utils.StringUtils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyWorker extends androidx.work.Worker {

    /**
     * Written by onTokenComplete and read by doWork, always under tokenLock.
     */
    private String fcmToken;
    private final Object tokenLock = new Object();

    public MyWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped() {

    }

    /**
     * type selects the reminder and is passed in the tap intent; title is a string resource id
     * used as the expanded text.
     */
    private void showWidgetNotification(int type, int title) {
        Analytics.logEvent("feature_widget", "notification_show_" + type);

        AppLog.debug(128, "showNotification");

        NotificationManager nm = (NotificationManager) TheApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        FcmService.createNotificationChannels();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(TheApp.getAppContext(), FcmService.defaultChannelId)
                .setSmallIcon(R.drawable.stat_notify_icon)
                .setContentTitle(TheApp.getAppContext().getString(R.string.widget_notification_title));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(TheApp.getAppContext().getString(title));

        style.bigText(TheApp.getAppContext().getString(title));

        builder.setStyle(style);

        applyDefaults(builder);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(TheApp.getAppContext());

        Intent intent = IntentFactory.openStartup();
        intent.setAction("com.atmotube.app.service.ACTION_WIDGET");
        intent.putExtra("com.atmotube.app.service.ACTION_WIDGET_TYPE", type);

        stackBuilder.addNextIntent(intent);

        // With request code 0 and FLAG_UPDATE_CURRENT, a newer reminder replaces the extras of an
        // earlier pending intent instead of adding another one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(resultPendingIntent);

        try {
            AppLog.debug(128, "notify()");
            // Notification id 0 means a new widget reminder replaces one that is still showing.
            nm.notify(0, builder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void applyDefaults(NotificationCompat.Builder builder) {
        // Lights are always on, vibration only when the preference allows it.
        builder.setDefaults((GeneralPrefs.isVibrate() ? Notification.DEFAULT_VIBRATE : 0) | Notification.DEFAULT_LIGHTS);

        Uri uri = GeneralPrefs.getSoundUri();
        if (uri != null) {
            builder.setSound(uri);
        }

        builder.setAutoCancel(true);
    }

    private void onTokenComplete(Task<String> task) {
        synchronized (tokenLock) {
            // A failed task leaves fcmToken null, so doWork skips device registration.
            if (task.isSuccessful()) {
                try {
                    fcmToken = task.getResult();
                } catch (Exception ignored) {
                }
            }
            // Wakes doWork if it is waiting; with no waiter the notify has no effect.
            tokenLock.notify();
        }
    }

    /**
     * Releases the waiter early instead of letting it sit out the full three-second timeout.
     */
    private void onTokenFailed(Exception e) {
        synchronized (tokenLock) {
            tokenLock.notify();
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data input = getInputData();
        String tag = input.getString("tag");

        AppLog.debug(128, "doWork(): " + tag);
        if (tag != null) {
            if (TextUtils.equals(tag, "com.atmotube.app.service.JOB_REMINDER")) {
                AppLog.debug(128, "reminder");
                // Example: with a 24-hour delay and 30 hours elapsed, step 1 fails (30 < 24 is
                // false) and step 2 holds (30 < 48), so the second id is chosen; past ids.length
                // times the delay, nothing is shown.
                long diff = System.currentTimeMillis() - GeneralPrefs.getNewsWidgetsStartTs();
                long reminderDelay = StringUtils.getIntConfig("widget_reminder_delay_hours", 24) * 3600000;
                int step = 1;
                for (int type : OverlayImages.ids) {
                    if (diff < step * reminderDelay) {
                        // A type the user has already seen is skipped, and the loop still stops
                        // without trying later types.
                        if (!GeneralPrefs.isNewsWidgetShown(type)) {
                            showWidgetNotification(type, OverlayImages.labels[type]);
                        }
                        break;
                    }
                    step++;
                }
            } else if (TextUtils.equals(tag, "com.atmotube.app.service.JOB_FOREVER_ONLINE_RECURRENT")) {
                AppLog.debug(128, "set online");
                try {
                    SetOnlineTask task = new SetOnlineTask();
                    task.call();
                } catch (ExceptionWithErrorCode e) {
                    return ListenableWorker.Result.success();
                }
            } else if (TextUtils.equals(tag, "com.atmotube.app.service.JOB_TIME_CHANGED")) {
                AppLog.debug(128, "job time changed");
                try {
                    // Both values are zeroed before GetServerTimeTask is called.
                    TheApp.setTimeOffset(0L, 0L);
                    GeneralPrefs.saveServerTime(0L, false);

                    GetServerTimeTask task = new GetServerTimeTask();
                    task.call();
                } catch (ExceptionWithErrorCode e) {
                    return ListenableWorker.Result.success();
                }
            } else if (TextUtils.equals(tag, "com.atmotube.app.service.JOB_TOKEN_CHANGED")) {
                AppLog.debug(128, "job token changed");
                try {
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(this::onTokenComplete)
                            .addOnFailureListener(this::onTokenFailed);

                    synchronized (tokenLock) {
                        // The wait is skipped if the listener already stored a token; if the task
                        // failed before this point, the wait lasts the full three seconds.
                        if (fcmToken == null) {
                            tokenLock.wait(3000);
                        }
                    }

                    String token = fcmToken;
                    if (token != null) {
                        new RegisterDeviceTask(token, TheApp.getInstallationId()).call();
                    }
                } catch (ExceptionWithErrorCode e) {
                    return ListenableWorker.Result.success();
                } catch (InterruptedException e) {
                    return ListenableWorker.Result.success();
                }
            } else if (TextUtils.equals(tag, "com.atmotube.app.service.JOB_BOT_ANSWER")) {
                AppLog.debug(128, "job bot answer");

                String text = input.getString("text");
                // Defaults to 0 when the input has no "uid".
                int uid = input.getInt("uid", 0);

                try {
                    new SetActivityTask(uid, "typing").call();
                    // Keeps the "typing" state visible for three seconds before the reply is sent.
                    Thread.sleep(3000);

                    String answer = new ResolveLinkTask(text).call();
                    new SendMessageTask(uid, answer, null, null).call();
                } catch (Exception ignored) {
                    return ListenableWorker.Result.success();
                }
            }
        }

        return ListenableWorker.Result.success();
    }
}
