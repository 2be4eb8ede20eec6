/*
 * Data class grouping a request with its response and context values.
 */
package io.ktor.client.engine.cio

internal data class RequestTask(
    val request: ug.f_2,
    val response: aj.x_2<ug.i_2>,
    val context: di.i_2
)
