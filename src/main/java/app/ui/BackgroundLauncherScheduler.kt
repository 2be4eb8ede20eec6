package app.ui

import android.content.Context
import androidx.work.Data
import app.config.TransportTestConfigsRepository
import app.logging.Logger
import app.transport.test.TransportTestConfig
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import t4.f0_2
import t4.h_2
import t4.o0_2
import vigo.sdk.BackgroundLaunchWorker

object BackgroundLauncherScheduler {

    fun launchScheduling(context: Context?){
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
            val workManager = o0_2.h(context)
            workManager.runCatching { this.b("vigoTest") }
            workManager.runCatching { this.a("BackgroundLaunchWorker") }
        }
    }

    fun scheduleWork(context: Context?, config: TransportTestConfig) {
        Logger.log("Schedule Background Worker enabled: ${config.autoLaunch}")
        if (context != null && config.autoLaunch) {
            val interval = config.autoLaunchInterval ?: 15.minutes.inWholeMilliseconds
            val period = if (interval < 15.minutes.inWholeMilliseconds) 15.minutes.inWholeMilliseconds else interval
            val lifetime = if (config.autoLaunchLifetime > 5.minutes.inWholeMilliseconds) 5.minutes.inWholeMilliseconds else config.autoLaunchLifetime
            Logger.log("Schedule Background Worker for interval: $period")
            val workData = Data.Builder().putLong("maxLifetimeMills", lifetime).build()
            val request = f0_2.a_2(BackgroundLaunchWorker::class.java, period, TimeUnit.MILLISECONDS)
                .a("BackgroundLaunchWorker")
                .l(workData)
                .b()
            o0_2.h(context)
                .also {
                    it.b("vigoTest")
                    it.a("BackgroundLaunchWorker")
                    it.e("vigoTest", h_2.CANCEL_AND_REENQUEUE, request)
                }
        }
    }

}
