/*
 * Logs app-level events to Analytics and, for the online mode and the push token, schedules
 * background work with WorkManager. Each work request carries its job tag under the input key
 * "tag".
 */
package events;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.service.MyWorker;

import java.util.concurrent.TimeUnit;

import app.prefs.GeneralPrefs;
import app.util.Analytics;

/**
 * The app's own events (start of a session, online mode, push token, bot messages), reported to Analytics; those with
 * a job behind them schedule MyWorker with the job's tag.
 */
public class Events {

    private static final String JOB_FOREVER_ONLINE = "com.atmotube.app.service.JOB_FOREVER_ONLINE_RECURRENT";

    public static void initialize() {
        Analytics.logEvent("session_start");
    }

    /** The user switched "forever online" or the invisible mode. */
    public static void notifyOnlineModeChanged() {
        Analytics.logEventWithParam("online_mode", GeneralPrefs.isInvisible() ? "invisible"
                : GeneralPrefs.isForeverOnline() ? "forever_online" : "normal");
        WorkManager workManager = WorkManager.getInstance(TheApp.getAppContext());
        // Periodic work runs only while forever-online is on and invisible mode is off; every
        // other combination cancels it, so turning on invisible mode stops it.
        if (GeneralPrefs.isForeverOnline() && !GeneralPrefs.isInvisible()) {
            // KEEP leaves a job already scheduled under this name untouched, so calling this again
            // does not restart its 15-minute period.
            workManager.enqueueUniquePeriodicWork(JOB_FOREVER_ONLINE, ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(MyWorker.class, 15, TimeUnit.MINUTES)
                            .setInputData(new Data.Builder().putString("tag", JOB_FOREVER_ONLINE).build()).build());
        } else {
            workManager.cancelUniqueWork(JOB_FOREVER_ONLINE);
        }
    }

    public static void onOnlineSettingsChanged() {
        notifyOnlineModeChanged();
    }

    public static void onTokenRefresh() {
        Analytics.logEvent("push_token_refresh");
        // Each refresh enqueues a new one-time job, not unique work, so repeated refreshes each
        // queue a run of their own.
        WorkManager.getInstance(TheApp.getAppContext()).enqueue(new OneTimeWorkRequest.Builder(MyWorker.class)
                .setInputData(new Data.Builder().putString("tag", "com.atmotube.app.service.JOB_TOKEN_CHANGED").build()).build());
    }

    public static void onBotMessage(String text, int chatId) {
        Analytics.logEventWithValue("bot_message", chatId);
    }
}
