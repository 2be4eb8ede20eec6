/*
 * Bundles the arguments for one config load into a callable that, given a coroutine scope,
 * launches RetryDelayCoroutine with those arguments and returns its Job.
 */
package app.transporttest

import android.content.Context
import app.core.ContentType
import app.transport.test.TransportTestConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ConfigLoaderTask(
    private val config: TransportTestConfig,
    private val context: Context,
    private val url: String,
    private val contentType: ContentType,
    private val force: Boolean,
    private val key: String,
    private val token: String,
    private val result: () -> String,
    private val useCache: Boolean
) : suspend (CoroutineScope) -> Job {

    /**
     * Nothing runs until invoke is called. Because RetryDelayCoroutine is passed as the launch
     * block, it must be a suspending function with CoroutineScope as its receiver.
     */
    override suspend fun invoke(scope: CoroutineScope): Job = scope.launch(
        block = RetryDelayCoroutine(
            config,
            context,
            url,
            contentType,
            force,
            key,
            token,
            result,
            useCache
        )
    )
}
