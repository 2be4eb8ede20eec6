package app.transport.result

/** Receives the result of each reference host ping, then the list of all of them once none is left. */
interface HostListListener {
    fun onHostResult(result: ReferenceHostResult?)

    fun onHostListReady(results: MutableList<ReferenceHostResult>?)
}
