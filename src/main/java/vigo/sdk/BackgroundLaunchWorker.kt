/*
 * Starts the SDK from a WorkManager background job, or resumes the session of an SDK that is
 * already running while the app is in the background, and ends when an activity appears or a time
 * limit passes. doWork picks one of three paths from shared flags in SdkState and
 * VigoLifecycleObserver. The first is a cold start that rebuilds the service from the stored
 * license key and boot params. The second resumes and later closes the session while the app is
 * minimized, and the third does nothing in the foreground. The cold-start path may end the whole
 * process once its session is closed.
 */
package vigo.sdk

import android.content.Context
import android.os.Process
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.ui.LicenseKeyReader
import app.ui.PreferencesProvider
import app.util.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class BackgroundLaunchWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            AppLog.logError("Background worker started. Is SDK already initialized: ${SdkState.service != null}")
            // A cold start happens only when no service exists and no activity has started yet.
            if (SdkState.service == null && VigoLifecycleObserver.activityStarted.not()) {
                val apiKey = LicenseKeyReader(appContext).getLicenseKey()
                // If the license key or the saved params are missing, the job ends as a success
                // with nothing built, so WorkManager does not retry it.
                if (apiKey == null) {
                    return Result.success()
                }
                val sharedPreferencesProvider = PreferencesProvider(appContext)
                val sharedPreferences = sharedPreferencesProvider.getPreferences()
                val bootParamsStore = BootParamsStore(sharedPreferences)
                val vigoBootParams = bootParamsStore.loadBootParams()
                AppLog.logError("Background worker butstrap params: $vigoBootParams")
                if (vigoBootParams == null) {
                    return Result.success()
                }
                // The builder and the polling loop run on the main thread, and delay suspends
                // rather than blocks it.
                withContext(Dispatchers.Main) {
                    val service = VigoBuilder.getInstance(appContext, vigoBootParams.cid)
                        .enableDebugMode()
                        .addApiEvent(apiKey)
                        .createEvent(
                            vigoBootParams,
                            apiKey
                        )

                    service.apiTrackingEnabled = true
                    service.startApiChanges()

                    // When the input key is absent the limit is 300000 ms, which is five minutes.
                    val maxLifetimeMills = workerParams.inputData.getLong("maxLifetimeMills", 300_000L)

                    AppLog.logError("Background worker maxLifetimeMills: $maxLifetimeMills")
                    val startTime = System.currentTimeMillis()
                    // The loop polls every 500 ms, so the default limit allows about 600 checks
                    // before the session is closed.
                    while (VigoLifecycleObserver.activityStarted.not() && System.currentTimeMillis() < startTime + maxLifetimeMills) {
                        AppLog.logError("WAS ACTIVITY: ${VigoLifecycleObserver.activityStarted}")
                        delay(500L)
                    }
                    SdkWarmup.INSTANCE.closeSession()
                    AppLog.logError("Background worker in background mode end")
                    // The kill runs on a plain thread so that its one-second sleep does not block
                    // the main thread.
                    Thread { killProcessAfterDelay() }.start()
                }
                Result.success()
            } else if (!VigoLifecycleObserver.appInForeground && VigoLifecycleObserver.closeSessionOnForeground) {
                val context = SdkState.appContext
                SdkWarmup.INSTANCE.resumeSession(context)
                val maxLifetimeMills = workerParams.inputData.getLong("maxLifetimeMills", 300_000L)

                AppLog.logError("Background worker maxLifetimeMills: $maxLifetimeMills")
                val startTime = System.currentTimeMillis()
                // The loop stops as soon as closeSessionOnForeground is cleared elsewhere, or when
                // the time limit passes.
                while (VigoLifecycleObserver.closeSessionOnForeground && System.currentTimeMillis() < startTime + maxLifetimeMills) {
                    AppLog.logError("WAS MINIMIZED ACTIVITY: ${VigoLifecycleObserver.activityStarted}")
                    delay(500L)
                }
                AppLog.logError("Background worker in minimized mode end")
                SdkWarmup.INSTANCE.closeSession()
                Result.success()
            } else {
                AppLog.logError("Vigo SDK is in foreground mode")
                Result.success()
            }
        } catch (e: Throwable) {
            // Any throwable, including a failure while building the service, is swallowed and
            // reported as success, so WorkManager never retries this work.
            Result.success()
        }
    }

    // Ends the process shortly after the background session unless an activity has appeared meanwhile.
    private fun killProcessAfterDelay() {
        Thread.sleep(1000)
        if (VigoLifecycleObserver.activityStarted.not()) {
            AppLog.logError("Background worker kill 1")
            Process.killProcess(Process.myPid())
        }
    }
}
