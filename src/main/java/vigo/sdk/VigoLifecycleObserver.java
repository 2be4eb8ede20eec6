/*
 * Application subclass that also observes a Lifecycle and reacts to its start and stop events.
 * Stopping closes an active session, launches background scheduling and cancels the init task.
 * Starting cancels that background work, starts CDN polling and then resumes or closes the
 * session. Static flags carry state between events. SdkState.paused short-circuits both handlers
 * and is set by any throwable in them, so one failure stops the handlers from running later.
 */
package vigo.sdk;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ui.BackgroundLauncherScheduler;
import app.util.AppLog;
public class VigoLifecycleObserver extends Application implements LifecycleObserver {

    /**
     * Set when a start finds no current CDN URL; nothing here resets it.
     */
    static AtomicBoolean configMissing = new AtomicBoolean(false);

    /**
     * True between a start event and the next stop.
     */
    public static volatile boolean appInForeground = false;

    /**
     * Set on the first start and never cleared here; it marks that background work may already be
     * scheduled.
     */
    public static volatile boolean activityStarted = false;

    /**
     * Armed by a stop that follows a start and consumed by the next start.
     */
    public static volatile boolean closeSessionOnForeground = false;

    /**
     * Whether a session with an API executor was active at the last stop; the next start uses it
     * to choose between resume and close.
     */
    private volatile boolean minimizedInBackground = false;

    private final String tag = "VigoLifecycleObserver";


    @Override
    public void onCreate(){
        super.onCreate();
    }

    void registerLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        AppLog.debug(tag, "registerLifecycle: lifecycle registered");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appInBackground() {

        if (SdkState.paused) {
            return;
        }

        try {
            AppLog.debug(tag, "App is in background");

            // Only a stop that follows a foreground start arms the close-or-resume step for the
            // next start.
            if (appInForeground) {
                closeSessionOnForeground = true;
            }

            appInForeground = false;

            // Recorded before the session is closed below, so the next start knows a session
            // existed.
            minimizedInBackground = VigoSession.activeSession != null && VigoSession.activeSession.apiExecutor != null;

            AppLog.debug(tag, "Background minized: " + minimizedInBackground);

            if (minimizedInBackground && activityStarted) {
                AppLog.debug(tag, "Background closeSession");
                SdkWarmup.INSTANCE.closeSession();
            }
            // Start background worker to get config
            Log.e("TTTTTT", "getConfigAndScheduleBackgroundWork FROM OBSERVER");
            BackgroundLauncherScheduler.INSTANCE.launchScheduling(SdkState.appContext);
            AsyncTask<Void, Void, Void> initTask = SdkState.initTask;
            if (initTask != null) {
                // A pending init task is cancelled with interruption once the app is in the
                // background.
                initTask.cancel(true);
            }
        } catch (Throwable err) {
            // Any failure pauses the SDK, and both handlers return early from then on.
            SdkState.paused = true;
            AppLog.debug(tag, err.getMessage());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void appInForeground() {

        if (SdkState.paused) {
            return;
        }

        AppLog.debug(tag, "App is in foreground");

        try {
            // Later starts cancel the background work a stop scheduled; the first start has
            // nothing to cancel.
            if (activityStarted) {
                AppLog.debug("BackgrounBackgroundWorkerdWorker", "WAS_ANY_ACTIVITY_STARTED " + activityStarted);
                BackgroundLauncherScheduler.INSTANCE.cancelWork(this);
                AppLog.debug("BackgrounBackgroundWorkerdWorker", "Cancel all");
            }
            activityStarted = true;
            appInForeground = true;

            String url = SdkState.bitrateSelector.getCurrent();
            // Polling starts only when a URL is known and the SDK is initialized; a missing URL
            // just raises the flag.
            if (url == null) {
                configMissing.set(true);
            } else if (SdkState.initialized) {
                NetworkMeasurementCollector.startCdnPolling(url);
            }

            // Example: a start, then a stop while a session is active, arms the flag, sets
            // minimizedInBackground and closes the session. The next start resumes it. Had no
            // session been active, that start would call closeSession instead.
            if (closeSessionOnForeground) {
                if (minimizedInBackground) {
                    SdkWarmup.INSTANCE.resumeSession(SdkState.appContext);
                } else {
                    AppLog.debug(tag, "Foreground from Background closeSession");
                    SdkWarmup.INSTANCE.closeSession();
                }
                closeSessionOnForeground = false;
            }
        } catch (Throwable err) {
            SdkState.paused = true;
            AppLog.debug(tag, err.getMessage());
        }
    }

    /**
     * Posts registration to the main looper, as androidx lifecycle registration expects, so it can
     * be called from any thread; the observer is added some time after this returns.
     */
    public void postRegisterLifecycle(Lifecycle lifecycle) {

        // run on main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            registerLifecycle(lifecycle);
        });

    }
}
