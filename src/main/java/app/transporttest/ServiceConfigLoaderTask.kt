/*
 * Holds the arguments for one delayed service config load. When invoked with a scope, it launches
 * serviceConfigLoadStep there and returns the Job, so the caller can cancel the pending load.
 */
package app.transporttest

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ServiceConfigLoaderTask(
    private val context: Context,
    private val url: String,
    private val force: Boolean,
    private val key: String,
    private val token: String,
    private val result: () -> String
) : suspend (CoroutineScope) -> Job {

    override suspend fun invoke(scope: CoroutineScope): Job = scope.launch {
        serviceConfigLoadStep(context, url, force, key, token, result)
    }
}
