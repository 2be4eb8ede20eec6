/*
 * Adapts a DNS configuration into a suspending block that runs TransportTestExecutor's periodic
 * DNS loop with default arguments, ignoring the scope.
 */
package app.transporttest

import android.content.Context
import app.transport.test.TransportTestConfig.Dns
import kotlinx.coroutines.CoroutineScope

internal class DnsTestCoroutine(
    private val context: Context,
    private val config: Dns
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        TransportTestExecutor.startDnsTestExecution(context, config)
    }

}
