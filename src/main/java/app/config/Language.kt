/*
 * Host checks accept an IPv4 address, an uncompressed eight-group IPv6 address, or a dotted name
 * whose labels start and end alphanumeric, within 1 to 253 characters; one cached pool serves
 * every caller.
 */
package app.config

import android.util.Patterns
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Helpers of the transport tests: host checks, the thread that runs blocking tests, byte packing. */
object Language {

    private val hostPattern = Regex("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.?$")
    private val ipv6Pattern = Regex("^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$")
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun isIpAddress(host: String): Boolean = Patterns.IP_ADDRESS.matcher(host).matches() || ipv6Pattern.matches(host)

    @JvmStatic
    fun isValidHost(host: String): Boolean = host.length in 1..253 && (isIpAddress(host) || hostPattern.matches(host))

    @JvmStatic
    fun executor(): ExecutorService = executor

    /**
     * Keeps only the low 16 bits, high byte first: 0x1234 gives 0x12, 0x34; 70000 (0x11170) gives
     * 0x11, 0x70.
     */
    @JvmStatic
    fun toTwoBytes(value: Int): ByteArray = byteArrayOf((value shr 8).toByte(), value.toByte())
}
