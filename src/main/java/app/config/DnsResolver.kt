/*
 * Sends one DNS A-record query over UDP to a given server, times the round trip and hands a
 * categorized result to an optional listener. resolve checks the host and server names, then
 * submits performQuery to an executor so that no network work happens on the calling thread.
 * performQuery builds the packet from queryHeader, the encoded name and questionTail, stamps a
 * random transaction id, sends it to port 53 and waits up to 2000 ms for a reply. The reply's id
 * and answer count choose a category byte, which reportResult passes on together with the scope,
 * server, host bytes and measurement.
 */
package app.config

import android.net.TrafficStats
import android.os.SystemClock
import app.util.AppLog
import app.core.Measurement
import app.res.TimedResult
import app.res.FailedResult
import app.transport.test.TestScope
import app.transport.test.TestType
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.charset.Charset

private const val TAG = "VigoDnsResolver"

object DnsResolver {

    /**
     * Read at each report; while null, results are only logged.
     */
    var listener: TransportCallback? = null
    private val hexDigits = "0123456789ABCDEF".toCharArray()

    // Request Header
    private val queryHeader = byteArrayOf(
        0x00.toByte(), 0x00.toByte(), // Transaction ID
        0x01.toByte(), 0x00.toByte(), // Flags
        0x00.toByte(), 0x01.toByte(), // Questions
        0x00.toByte(), 0x00.toByte(), // Answer RRs
        0x00.toByte(), 0x00.toByte(), // Authority RRs
        0x00.toByte(), 0x00.toByte()  // Additional RRs
    )

    // Question tail: end of name, type A, class IN
    private val questionTail = byteArrayOf(
        0x00, 0x00, // end of name, high byte of type
        0x01, 0x00, // low byte of type 'A', high byte of class
        0x01        // low byte of class 'IN'
    )

    @JvmStatic
    fun resolve(
        type: TestType, testingPoint: TestScope, name: String, dns: String,
        firstInstance: Boolean = false, onFinished: () -> Unit = {}
    ) {
        AppLog.log(TAG, "ResolveDNS procedure for:$name via $dns")
        // IP literals are rejected as names, and onFinished still runs on this early exit.
        if (!Language.isValidHost(name) || !Language.isValidHost(dns) || Language.isIpAddress(name)) {
            AppLog.log(TAG, "Invalid hostname: $name or dns: $dns")

            onFinished()
            return
        }

        val resolveRunnable = Runnable {
            this.performQuery(name, dns, onFinished, testingPoint, type, firstInstance)
        }
        // do this in another thread (otherwise an android.os.NetworkOnMainThreadException is thrown)
        Language.executor().submit(resolveRunnable)
    }

    private fun performQuery(
        hostname: String,
        dnsServer: String,
        callback: () -> Unit,
        testingPoint: TestScope,
        testPurpose: TestType,
        firstInstance: Boolean
    ) {
        val startStamp = SystemClock.elapsedRealtime()
        // For "a.bc" this gives the 12 header bytes, then 1,'a',2,'b','c', then the 5 tail bytes,
        // 22 bytes in all; the tail's first zero ends the name.
        val holder = concat(concat(queryHeader, encodeName(hostname)), questionTail)
        // Tags this thread's socket traffic with its thread id, truncated to Int, so TrafficStats
        // can attribute it.
        TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
        AppLog.log(TAG, "DNS resolving for: $hostname (DNS server: $dnsServer)")
        var socket: DatagramSocket? = null
        try {
            // Overwrites bytes 0 and 1 of the header so that the reply's id can be matched by
            // sameTransactionId.
            randomizeId(holder)
            val packet = DatagramPacket(holder, holder.size, InetAddress.getByName(dnsServer), 53)
            // DatagramPacket drops any reply bytes beyond this 1024-byte buffer.
            val data = ByteArray(1024) // response buffer
            val answer = DatagramPacket(data, data.size)
            socket = DatagramSocket()
            socket.send(packet)
            // Set before receive, the only blocking call it affects; a timeout throws there and
            // ends in the catch below.
            socket.soTimeout = 2000
            socket.receive(answer)
            val response = answer.data

            // the response must carry the transaction id of the request
            if (!sameTransactionId(holder, response)) {
                callback()
                throw IOException("Different transaction ids")
            }

            // low byte of the answer count: any answer counts as success
            val answerCount = response[7]
            // Milliseconds from before the packet was built until the reply arrived.
            val duration = (SystemClock.elapsedRealtime() - startStamp).toInt()
            var category: Byte
            if (answerCount.toInt() != 0) {
                AppLog.log(
                    TAG,
                    "DNS success: $testingPoint $duration $hostname $testPurpose (DNS server: $dnsServer)"
                )
                // Success codes are one above the failure codes below: for a service host, 121 on
                // the first instance and 125 later, against 120 and 124 on failure; scopes other
                // than these two get 119 either way.
                category = when (testingPoint) {
                    TestScope.DNS_TEST_OF_SERVICE_HOST -> if (firstInstance) 121.toByte() else 125.toByte()
                    TestScope.DNS_TEST_OF_REFERENCE_HOST -> if (firstInstance) 123.toByte() else 127.toByte()
                    else -> 119.toByte()
                }
            } else {
                AppLog.log(
                    TAG,
                    "DNS failed: $testingPoint $duration $hostname $testPurpose (DNS server: $dnsServer)"
                )
                category = when (testingPoint) {
                    TestScope.DNS_TEST_OF_SERVICE_HOST -> if (firstInstance) 120.toByte() else 124.toByte()
                    TestScope.DNS_TEST_OF_REFERENCE_HOST -> if (firstInstance) 122.toByte() else 126.toByte()
                    else -> 119.toByte()
                }
            }

            reportResult(category, testPurpose, duration, dnsServer, hostname, TimedResult(1, duration))
            callback()

        } catch (e: Exception) {
            AppLog.log(TAG, "DNS Resolve error: " + e.message)
            // Any exception, such as an unknown server, a timeout or an id mismatch, is reported
            // with duration 0 and FailedResult.
            reportResult(if (firstInstance) 118.toByte() else 119.toByte(), testPurpose, 0, dnsServer, hostname, FailedResult(1))
            callback()
        } finally {
            socket?.close()
        }
    }

    /**
     * Logs the category, then, if a listener is set, passes the host name as UTF-8 bytes.
     */
    private fun reportResult(
        cat: Byte, scope: TestType, dur: Int, dnsServer: String, hostname: String, result: Measurement.Listener
    ) {

        AppLog.log(
            "Measurement result (category: $cat)", result.toString()
        )

        listener?.let {
            AppLog.log(TAG, "adding host to extensions: $hostname")
            val hostBytes = try {
                hostname.toByteArray(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                ByteArray(0)
            }
            it.onTransportTest(
                scope, cat,
                dnsServer,
                hostBytes,
                result
            )
        }

    }

    /**
     * Returns a new array holding a followed by b; neither input is changed.
     */
    fun concat(a: ByteArray, b: ByteArray): ByteArray {
        val result = ByteArray(a.size + b.size)
        System.arraycopy(a, 0, result, 0, a.size)
        System.arraycopy(b, 0, result, a.size, b.size)
        return result
    }

    fun encodeName(name: String): ByteArray {
        var result = ByteArray(0)
        // Splits on dots and drops trailing empty labels, so "ab.c." encodes like "ab.c" as
        // 2,'a','b',1,'c'; the closing zero comes from questionTail.
        for (token in name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }) {
            val len = byteArrayOf(token.length.toByte())
            val part = token.toByteArray(Charsets.UTF_8)
            val tuple = concat(len, part)
            result = concat(result, tuple)
        }
        return result
    }

    private fun randomizeId(holder: ByteArray) {
        // A value in [0, 65536) truncated to Int gives 0 to 65535, whose two bytes become the id.
        val random = Math.random() * 65536
        val id = Language.toTwoBytes(random.toInt())
        System.arraycopy(id, 0, holder, 0, 2)
    }

    fun sameTransactionId(p1: ByteArray, p2: ByteArray): Boolean {
        // Compares only the first two bytes; the receive buffer is always 1024 bytes, so index 1
        // exists.
        return p1[0] == p2[0] && p1[1] == p2[1]
    }
}
