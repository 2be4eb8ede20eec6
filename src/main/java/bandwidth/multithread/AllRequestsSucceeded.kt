package bandwidth.multithread

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

class AllRequestsSucceeded(
    private val requests: List<Deferred<Boolean>>,
) : suspend (CoroutineScope) -> Boolean {

    // true as soon as at least one request succeeded
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Waits for every request before checking; an empty list gives false, and a request that
        // threw makes awaitAll rethrow.
        return requests.awaitAll().any { it }
    }

}
