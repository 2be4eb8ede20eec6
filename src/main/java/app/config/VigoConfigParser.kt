/*
 * Turns a JSON settings object into a TransportTestConfig, or into null when reading the top-level
 * test fields throws a NullPointerException. parseConfig reads the top-level fields and hands each
 * nested object (triggers, heartbeat, dns, ping, bandwidth, video_ux, servers, server location) to
 * its own private parser. The parsers share no state, so the order of calls doesn't matter.
 * Optional sections become null or empty lists. The required sections are read with getJSONObject,
 * so a missing one throws JSONException out of parseConfig.
 */
package app.config

import app.transport.test.TransportTestConfig
import app.util.AppLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object VigoConfigParser {

    /**
     * An NPE in the try block aborts the whole parse and returns null. A JSONException only resets
     * the values read there and parsing carries on.
     */
    fun parseConfig(obj: JSONObject): TransportTestConfig? {
        var referenceIpTP = ArrayList<String>()
        var referenceHostTP = ArrayList<String>()
        var referenceDnsIp = ArrayList<String>()
        var transportTest = 0.toByte()
        var ttl: Long = 0

        try {
            if (obj.has("test"))
                // getInt throws JSONException if "test" isn't numeric. toByte keeps only the low 8
                // bits, so 300 becomes 44.
                transportTest = obj.getInt("test").toByte()
            if (obj.has("ttl"))
                ttl = obj.optLong("ttl")
            if (obj.has("reference_ip_tp")) {
                val ref_ip_tp = obj.getJSONArray("reference_ip_tp")
                val n = ref_ip_tp.length()
                for (i in 0 until n) {
                    val ref_ip = ref_ip_tp.getString(i)
                    referenceIpTP.add(ref_ip)
                }
            }
            if (obj.has("reference_host_tp")) {
                val ref_host_tp = obj.getJSONArray("reference_host_tp")
                val n = ref_host_tp.length()
                for (i in 0 until n) {
                    val ref_host = ref_host_tp.getString(i)
                    referenceHostTP.add(ref_host)
                }
            }
            if (obj.has("reference_dns_ip")) {
                val ref_dns_ip = obj.getJSONArray("reference_dns_ip")
                val n = ref_dns_ip.length()
                for (i in 0 until n) {
                    val ref_ip = ref_dns_ip.getString(i)
                    referenceDnsIp.add(ref_ip)
                }
            }
        } catch (err: NullPointerException) {
            AppLog.warn("VigoTransportTestConfigParser", "parseTransportTest: no transport test config")
            return null
        } catch(err: JSONException) {
            AppLog.warn("VigoTransportTestConfigParser", "parseTransportTest: Invalid config")
            // ttl is not reset here, so a ttl read before the failing field keeps its value.
            referenceIpTP = ArrayList()
            referenceHostTP = ArrayList()
            referenceDnsIp = ArrayList()
            transportTest = 0
        }

        // getJSONObject throws when these keys are absent, and that JSONException is not caught in
        // this method, so the caller sees it.
        val tta = obj.getJSONObject("active_app_trigger")
        val ita = obj.getJSONObject("inactive_app_trigger")
        val rfs = obj.getJSONObject("heartbeat")
        val tt = parseAppTrigger(tta)
        val it = parseAppTrigger(ita)
        val rh = parseHeartbeat(rfs)
        val ar = obj.optBoolean("auto_launch", false)
        // The defaults are 3,600,000 (one hour), 900,000 (15 minutes) and 120,000 (two minutes),
        // counted in milliseconds.
        val inacLife = obj.optLong("session_inactive_lifetime", (1000 * 60 * 60).toLong())
        val ari = obj.optLong("auto_launch_interval", (15 * 60 * 1000).toLong())
        val arl = obj.optLong("auto_launch_lifetime", 2 * 60 * 1000.toLong())

        val dns = obj.getJSONObject("dns")
        val ping = obj.getJSONObject("ping")
        val bandwidth = obj.getJSONObject("bandwidth")
        val videoUxObj = obj.optJSONObject("video_ux")
        val dnsConfig = parseDns(dns)
        val pingConfig = parsePing(ping)
        val bandwidthConfig = parseBandwidth(bandwidth)
        val videoUx = parseVideoUx(videoUxObj)

        // Array entries that are not JSON objects are dropped here, and servers whose parsing
        // fails are dropped in the loop below, so the list can be shorter than the JSON array.
        val serversData  = parseJsonObjects(obj.optJSONArray("servers"))
        val servers = ArrayList<TransportTestConfig.TestServerData>()
        for(serverObj in serversData) {
            parseServer(serverObj)?.apply {
                servers.add(this)
            }
        }

        val serverSelectionConfiguration = parseServersLocation(obj.optJSONObject("servers_location_configuration"))
        // The constructor takes positional arguments, so this order must match
        // TransportTestConfig's parameter order.
        return TransportTestConfig(transportTest, ttl, ar, ari, arl, inacLife, rh, tt, it, dnsConfig, bandwidthConfig, pingConfig, videoUx, servers, serverSelectionConfiguration)
    }

    /**
     * Builds one trigger from its JSON block. Missing booleans read as false and missing numbers
     * as 0.
     */
    private fun parseAppTrigger(trigger: JSONObject): TransportTestConfig.Trigger {
        val mtti = trigger.optLong("min_trigger_interval")
        val vpn = trigger.optBoolean("vpn")
        val ct = trigger.optBoolean("connection_technology")
        val lAr = trigger.optJSONArray("cells")
        val mcc = if (lAr == null) {
            emptyList<Long>()
        } else {
            val list = ArrayList<Long>()
            for (i in 0 until lAr.length()) {
                // optLong stores 0 for an entry that is not a number, so a bad cell code stays in
                // the list as 0.
                list.add(lAr.optLong(i))
            }
            list
        }

        val locAr = trigger.optJSONArray("locations")
        val loc = if (locAr == null) {
            emptyList<TransportTestConfig.LocationTriggerData>()
        } else {
            val list = ArrayList<TransportTestConfig.LocationTriggerData>()
            for (i in 0 until locAr.length()) {
                // getJSONObject throws on an entry that is not an object, and that JSONException
                // propagates out of parseConfig.
                list.add(parseLocation(locAr.getJSONObject(i)))
            }
            list
        }
        val location = trigger.optBoolean("location")
        val locstep = trigger.optInt("location_step")
        val am = trigger.optBoolean("app_minimized")
        val lReq = trigger.optString("location_request", "passive")
        // A location_request that matches no LocationMode id falls back to PASSIVE, the same as
        // when the key is missing.
        val locationRequest = TransportTestConfig.LocationMode.values().find { it.id == lReq } ?: TransportTestConfig.LocationMode.PASSIVE
        val cell = trigger.optBoolean("cell")
        val locationUpdateTimeout = trigger.optLong("location_update_timeout", 60 * 1000L)
        val locationUpdateMinDistance = trigger.optInt("location_update_min_distance", 10)
        return TransportTestConfig.Trigger(mtti, vpn, ct, cell, mcc, location, locstep, loc, am, locationRequest, locationUpdateTimeout, locationUpdateMinDistance)
    }

    private fun parseLocation(components: JSONObject?): TransportTestConfig.LocationTriggerData {
        // A missing lat or lng reads as NaN and a missing radius as 0.
        val lat = components!!.optDouble("lat")
        val lng = components.optDouble("lng")
        val radius = components.optInt("radius")
        return TransportTestConfig.LocationTriggerData(lat, lng, radius)
    }

    private fun parseHeartbeat(conf: JSONObject?): TransportTestConfig.Heartbeat {
        // The defaults are 30,000 for media and 60,000 for api, which is 30 and 60 seconds if read
        // as milliseconds.
        val data = conf!!.optLong("media", (30 * 1000).toLong())
        val api = conf.optLong("api", (60 * 1000).toLong())
        return TransportTestConfig.Heartbeat(data, api)
    }

    /**
     * Reads the DNS test limits and its host and resolver lists. A missing array gives an empty
     * list.
     */
    private fun parseDns(dns: JSONObject): TransportTestConfig.Dns {
        val tasi = dns.optLong("active_app_timeout")
        val tisi = dns.optLong("inactive_app_timeout")
        val ss = dns.optInt("stop_amount")
        val tti = dns.optInt("stop_timeout")
        val tref = dns.optJSONArray("reference_host_tp")
        val ref = if (tref == null) {
            emptyList<String>()
        } else {
            val list = mutableListOf<String>()
            for (i in 0 until tref.length()) {
                list.add(tref.optString(i))
            }
            list
        }
        val dref = dns.optJSONArray("reference_dns_ip")
        val dnsref = if (dref == null) {
            emptyList<String>()
        } else {
            val list = mutableListOf<String>()
            for (i in 0 until dref.length()) {
                list.add(dref.optString(i))
            }
            list
        }
        val ds = dns.optJSONArray("disabled_technologies")
        val tep = parseStringList(ds)
        return TransportTestConfig.Dns(tasi, tisi, ss, tti, ref, dnsref, tep)
    }

    /**
     * Every field is optional: missing numbers read as 0 and missing arrays as empty lists.
     */
    private fun parseBandwidth(bandwidth: JSONObject): TransportTestConfig.Bandwidth {
        val tasi = bandwidth.optLong("active_app_timeout")
        val tisi = bandwidth.optLong("inactive_app_timeout")
        val ts = bandwidth.optInt("start_delay")
        val tt = bandwidth.optInt("start_timeout")
        val threshold = bandwidth.optInt("start_threshold")
        val sa = bandwidth.optInt("stop_timeout")
        val maxBytes = bandwidth.optInt("ul_max_bytes")

        val dlRefIp = parseStringList(bandwidth.optJSONArray("dl_reference_ip_tp"))
        val dlRefHost = parseStringList(bandwidth.optJSONArray("dl_reference_host_tp"))
        val ulRefIp = parseStringList(bandwidth.optJSONArray("ul_reference_ip_tp"))
        val ulRefHost = parseStringList(bandwidth.optJSONArray("ul_reference_host_tp"))

        val dlSrvHost = parseStringList(bandwidth.optJSONArray("dl_service_host_tp"))
        val dlSrvIp = parseStringList(bandwidth.optJSONArray("dl_service_ip_tp"))

        val ulSrvIp = parseStringList(bandwidth.optJSONArray("ul_service_ip_tp"))
        val ulSrvHost = parseStringList(bandwidth.optJSONArray("ul_service_host_tp"))
        val ds = parseStringList((bandwidth.optJSONArray("disabled_technologies")))

        // The order is positional: maxBytes comes fourth, before the start timeout, and the
        // service IP list comes before the service host list, unlike the order they are read in.
        return TransportTestConfig.Bandwidth(tasi, tisi, ts, maxBytes, tt, threshold, sa, dlRefIp, dlRefHost, ulRefIp, ulRefHost, dlSrvIp, dlSrvHost, ulSrvIp, ulSrvHost, ds)
    }

    private fun parsePing(ping: JSONObject): TransportTestConfig.Ping {
        val tasi = ping.optLong("active_app_timeout")
        val tisi = ping.optLong("inactive_app_timeout")
        val ss = ping.optInt("stop_amount")
        val tti = ping.optInt("stop_timeout")
        val ref = parseStringList(ping.optJSONArray("reference_ip_tp"))
        val hostRef = parseStringList(ping.optJSONArray("reference_host_tp"))
        val httpRef = parseStringList(ping.optJSONArray("reference_http_tp"))
        val dt = parseStringList(ping.optJSONArray("disabled_technologies"))
        return TransportTestConfig.Ping(tasi, tisi, ss, tti, ref, hostRef, httpRef, dt)
    }

    /**
     * Converts each element with optString, so numbers and booleans in the array become their
     * string form. A null array gives an empty list rather than null.
     */
    private fun parseStringList(ds: JSONArray?): List<String> {

        if(ds == null)
            return emptyList()
        val list = mutableListOf<String>()
        repeat(ds.length()) {
            list.add(ds.optString(it))
        }
        return list
    }

    /**
     * Keeps only the elements that are JSON objects and skips everything else without reporting
     * it.
     */
    private fun parseJsonObjects(ds: JSONArray?): List<JSONObject> {
        if(ds == null)
            return emptyList()
        val list = mutableListOf<JSONObject>()
        repeat(ds.length()) {
            val obj = ds.optJSONObject(it)
                if(obj != null)
                    list+=obj
        }
        return list
    }

    private fun parseVideoUx(videoUxObj: JSONObject?): TransportTestConfig.VideoUx? {
        if(videoUxObj == null) {
            return null
        }
        // Any exception inside this block turns the whole video section into null, not just the
        // bad entry.
        return runCatching {
            val startDelay = videoUxObj.optInt("start_delay")
            val stopTimeout = videoUxObj.optInt("stop_timeout")
            val tasi = videoUxObj.optLong("active_app_timeout")
            val tisi = videoUxObj.optLong("inactive_app_timeout")
            val dt = parseStringList(videoUxObj.optJSONArray("disabled_technologies"))
            val refs = parseStringList(videoUxObj.optJSONArray("reference_video_url"))
            // each entry is itself a JSON object encoded as a string
            val videoRefs = refs.map {
                // The JSONObject constructor throws on a string that is not valid JSON, and that
                // failure discards all of video_ux. Fields missing from a valid entry default to
                // empty strings.
                val obj  = JSONObject(it)
                TransportTestConfig.VideoReference(
                    name = obj.optString("name", ""),
                    description = obj.optString("description", ""),
                    url = obj.optString("url", ""),
                    quality = obj.optString("quality", ""),
                )
            }

            TransportTestConfig.VideoUx(startDelay, stopTimeout, dt, tasi, tisi, videoRefs)
        }.getOrNull()
    }

    /**
     * Returns null if building the server data throws, and the caller skips those servers.
     */
    private fun parseServer(serverObj: JSONObject?): TransportTestConfig.TestServerData? {
        if(serverObj == null) {
            return null
        }
        return kotlin.runCatching {
            val serverIp = serverObj.optString("reference_ip_tp")!!
            val serverHost = serverObj.optString("reference_host_tp")!!
            val lat = serverObj.optDouble("lat")
            val lng = serverObj.optDouble("lng")
            val name = serverObj.optString("reference_ui_name", "")!!
            // max_throughput defaults to 100 and default to false when absent.
            val bandwidth = serverObj.optInt("max_throughput", 100)
            val default = serverObj.optBoolean("default", false)
            TransportTestConfig.TestServerData(serverIp, serverHost, name, lat, lng, bandwidth, default)
        }.getOrNull()
    }


    /**
     * Returns null when the section is absent, leaving server selection unconfigured.
     */
    private fun parseServersLocation(location: JSONObject?): TransportTestConfig.TestServerSelectionConfiguration? {
        if(location == null) {
            return null
        }
        val methodStr = location.optString("location_method", TransportTestConfig.LocationMethod.DISTANCE.id)
        // An unknown or missing location_method resolves to DISTANCE, for example "gps" → DISTANCE
        // when no LocationMethod has that id.
        val method = TransportTestConfig.LocationMethod.values().find { it.id == methodStr } ?: TransportTestConfig.LocationMethod.DISTANCE
        val ipLocUrl = location.optString("ip_location_url")
        // A missing stop_timeout or stop_amount reads as 0.
        val timeout = location.optInt("stop_timeout")
        val stopAmount = location.optInt("stop_amount")

        // stopAmount is passed before timeout, the reverse of the order they are read in, so a
        // change to the constructor must keep this mapping.
        return TransportTestConfig.TestServerSelectionConfiguration(method, ipLocUrl, stopAmount, timeout )
    }

}
