/*
 * Schedules periodic runs of BackgroundLaunchWorker through WorkManager, driven by a transport
 * test config. launchScheduling collects the config flow on a Default-dispatcher coroutine and
 * passes the first emitted config to scheduleWork. scheduleWork clamps the interval and lifetime,
 * clears earlier work under the unique name and the tag, and enqueues a new periodic request.
 * cancelWork removes the same unique name "vigoTest" and tag "BackgroundLaunchWorker", so the two
 * paths must keep those strings in step.
 */
package app.ui

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.config.TransportTestConfigsRepository
import app.util.AppLog as Logger
import app.transport.test.TransportTestConfig
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vigo.sdk.BackgroundLaunchWorker

object BackgroundLauncherScheduler {

    fun launchScheduling(context: Context?){
        // Each call creates its own scope. Cancelling it inside collect ends the collection after
        // one config, so every call schedules once.
        CoroutineScope(Dispatchers.Default).launch {
            TransportTestConfigsRepository.getApiConfigFlow(true).collect {
                scheduleWork(context, it)
                // only the first emitted config is used
                this.cancel()
            }
        }
    }

    fun cancelWork(context: Context?) {
        if (context != null) {
            Logger.log("Cancel Background Worker")
            val workManager = WorkManager.getInstance(context)
            // runCatching swallows any WorkManager failure, so cancelling never throws to the
            // caller.
            workManager.runCatching { this.cancelUniqueWork("vigoTest") }
            workManager.runCatching { this.cancelAllWorkByTag("BackgroundLaunchWorker") }
        }
    }

    fun scheduleWork(context: Context?, config: TransportTestConfig) {
        Logger.log("Schedule Background Worker enabled: ${config.autoLaunch}")
        if (context != null && config.autoLaunch) {
            // A missing interval defaults to 15 minutes, and shorter values are raised to 15
            // minutes, which is WorkManager's periodic minimum. For example, 5 minutes becomes
            // 900000 ms, while 20 minutes stays 1200000 ms.
            val interval = config.autoLaunchInterval ?: 15.minutes.inWholeMilliseconds
            val period = if (interval < 15.minutes.inWholeMilliseconds) 15.minutes.inWholeMilliseconds else interval
            // Lifetime is capped at 5 minutes: 10 minutes gives 300000 ms, and 2 minutes passes
            // through unchanged. The worker reads it as "maxLifetimeMills".
            val lifetime = if (config.autoLaunchLifetime > 5.minutes.inWholeMilliseconds) 5.minutes.inWholeMilliseconds else config.autoLaunchLifetime
            Logger.log("Schedule Background Worker for interval: $period")
            val workData = Data.Builder().putLong("maxLifetimeMills", lifetime).build()
            val request = PeriodicWorkRequest.Builder(BackgroundLaunchWorker::class.java, period, TimeUnit.MILLISECONDS)
                .addTag("BackgroundLaunchWorker")
                .setInputData(workData)
                .build()
            // Cancelling by tag also drops tagged work enqueued under other names.
            // CANCEL_AND_REENQUEUE then replaces whatever is still held under "vigoTest".
            WorkManager.getInstance(context)
                .also {
                    it.cancelUniqueWork("vigoTest")
                    it.cancelAllWorkByTag("BackgroundLaunchWorker")
                    it.enqueueUniquePeriodicWork("vigoTest", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request)
                }
        }
    }

}
