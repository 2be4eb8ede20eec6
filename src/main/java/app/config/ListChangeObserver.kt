/*
 * An observable Int delegate that acts as a countdown: every assignment reaches afterChange, and a
 * new value of zero hands the shared result list to the listener.
 */
package app.config

import app.transport.result.HostListListener
import app.transport.result.ReferenceHostResult
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ListChangeObserver(
    initialValue: Int,
    private val hostResultsListener: HostListListener?,
    private val hostResults: AtomicReference<MutableList<ReferenceHostResult>?>
) :
    ObservableProperty<Int>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Int,
        newValue: Int
    ) {
        // Hand over the collected results once no host test is left
        if (newValue == 0) {
            // This fires on each write of zero, not only the first, so setting zero twice reports
            // the list twice; a null listener skips the call.
            hostResultsListener?.onHostListReady(hostResults.get())
        }
    }
}
