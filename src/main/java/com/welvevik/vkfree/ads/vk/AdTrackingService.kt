/*
 * An Android service that reports ad events for posts delivered in start intents, with all work
 * done serially on one background HandlerThread. onStartCommand turns each intent into a
 * MSG_ACTION. That message fires statistics pixels, registers impression links and queues view or
 * interaction events. Queued events are posted together by a delayed MSG_TRACK, and they are kept
 * for a retry if the send fails. Once no action or track message is pending, a MSG_STOP is
 * scheduled a minute later, and the service stops itself if it is still idle then.
 */
package com.welvevik.vkfree.ads.vk

import adstats.AdStatKeyCache
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import app.util.AppLog
import app.util.MessageText
import com.welvevik.vkfree.ads.vk.AdTracker.AdAction
import com.welvevik.vkfree.ads.vk.db.AdStatKeyDatabase
import com.welvevik.vkfree.utils.ExceptionWithErrorCode
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.model.VKApiAdEventInfo
import com.vk.sdk.api.model.VKApiAdImpression
import com.vk.sdk.api.model.VKApiAdInfo
import com.vk.sdk.api.model.VKApiAdInteractionInfo
import com.vk.sdk.api.model.VKApiAdStatistics.VKApiAdStatisticsType
import com.vk.sdk.api.model.VKApiAdViewInfo
import com.vk.sdk.api.model.VKApiPost
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import org.json.JSONObject
import androidx.room.Room

class AdTrackingService : Service() {

    @Volatile
    private lateinit var mServiceLooper: Looper

    @Volatile
    private lateinit var mServiceHandler: Handler

    private lateinit var mAdStatKeyDatabase: AdStatKeyDatabase

    /**
     * Created lazily on the first load or impression report, which runs on the handler thread.
     */
    private var dedupCache: AdStatKeyCache? = null

    /**
     * Events wait here until a trackEvents call succeeds. A failed send leaves them in place for
     * the next MSG_TRACK.
     */
    val pendingEvents: MutableList<VKApiAdEventInfo> = Collections.synchronizedList(ArrayList<VKApiAdEventInfo>())


    /**
     * Runs every message in order on the HandlerThread's looper, so reporting, queuing and
     * stopping never overlap.
     */
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_ACTION -> {
                    // New work cancels any pending stop, keeping the service alive while actions
                    // keep arriving.
                    removeMessages(MSG_STOP)
                    // arg1 must be a valid AdAction ordinal, and the post must be non-null, or
                    // this line throws on the handler thread.
                    val act = AdAction.values()[msg.arg1]
                    val container = msg.obj as PostContainer
                    val post = container.post!!
                    val link = container.link
                    val profileId = container.profileId

                    AppLog.verbose(8192, "MSG_ACTION: ${act.label} > ${post.text}")
                    // Failures are only logged, so a failed pixel report does not prevent the
                    // impression registration or queuing below.
                    try {
                        reportStatistics(act, post, profileId)
                    } catch (e: AdTrackingException) {
                        AppLog.errorWithThrowable(8192, e)
                        if (e.cause is ExceptionWithErrorCode) {
                            (e.cause as ExceptionWithErrorCode).errorCode
                        }
                    }
                    if (AdAction.ACTION_IMPRESSION == act) {
                        val impressionLink = post.adInfo.adDataImpression
                        if (impressionLink != null) {
                            try {
                                sendImpression(impressionLink)
                            } catch (e: AdTrackingException) {
                                AppLog.errorWithThrowable(8192, e)
                                if (e.cause is ExceptionWithErrorCode) {
                                    (e.cause as ExceptionWithErrorCode).errorCode
                                }
                            }
                        }
                    }
                    // Load actions only fire pixels. Every other action is also queued for the
                    // batched trackEvents call.
                    if (act != AdAction.ACTION_LOAD) {
                        queueEvent(act, post, link)
                    }
                    // After queueEvent a MSG_TRACK is usually pending, so for most actions the
                    // one-minute stop is armed later, by the MSG_TRACK branch.
                    if (!hasMessages(MSG_ACTION) && !hasMessages(MSG_TRACK)) {
                        sendEmptyMessageDelayed(MSG_STOP, 60 * 1000)
                    }
                }

                MSG_TRACK -> {
                    AppLog.verbose(8192, "TRACK EVENTS: " + pendingEvents.size)
                    try {
                        sendTrackEvents()
                    } catch (e: AdTrackingException) {
                        AppLog.errorWithThrowable(8192, e)
                        if (e.cause is ExceptionWithErrorCode) {
                            (e.cause as ExceptionWithErrorCode).errorCode
                        }
                    }
                    if (!hasMessages(MSG_ACTION) && !hasMessages(MSG_TRACK)) {
                        sendEmptyMessageDelayed(MSG_STOP, 60 * 1000)
                    }
                }

                MSG_STOP -> {
                    // If work is pending, the stop is dropped without rescheduling; that work's
                    // own branch arms a fresh stop when it finishes.
                    if (!hasMessages(MSG_ACTION) && !hasMessages(MSG_TRACK)) {
                        stopSelf()
                        return
                    }
                }
            }
        }
    }

    /**
     * Impressions become view info, and other actions become interaction info carrying the action
     * label and optional link. MSG_TRACK is scheduled only when none is pending, so the first
     * event opens a 15-second batching window and later events join it.
     */
    private fun queueEvent(act: AdAction, post: VKApiPost, link: String?) {
        val info = if (AdAction.ACTION_IMPRESSION == act) {
            VKApiAdViewInfo.fromPost(post)
        } else {
            VKApiAdInteractionInfo.fromPost(post, act.label, link)
        }
        pendingEvents.add(info)
        if (!mServiceHandler.hasMessages(MSG_TRACK)) {
            mServiceHandler.sendEmptyMessageDelayed(MSG_TRACK, DEFAULT_TRACK_INTERVAL.toLong())
        }
    }

    private fun sendTrackEvents() {
        val vkParams = VKParameters()
        // All pending events are sent as one "events" parameter built from the list's toString.
        vkParams.put("events", pendingEvents.toString())
        val request = VKApi.stats().trackEvents(vkParams)
        try {
            val data = MessageText.executeRequest<Any>(request)
            // Success requires a JSONObject whose "response" is 1. Any other result goes to the
            // retry path below.
            if (data == null || data !is JSONObject || data.optInt("response", 0) != 1) {
                throw Exception("Bad response: $data")
            }
            pendingEvents.clear()
        } catch (e: Exception) {
            // On failure the batch stays in pendingEvents and another MSG_TRACK is scheduled 15
            // seconds later, so sending repeats until a send succeeds.
            if (!mServiceHandler.hasMessages(MSG_TRACK)) {
                mServiceHandler.sendEmptyMessageDelayed(MSG_TRACK, DEFAULT_TRACK_INTERVAL.toLong())
            }
            // API errors carry their subcode and message into the wrapper text; all other errors
            // are wrapped with a plain message.
            if (e is ExceptionWithErrorCode) {
                throw AdTrackingException(
                    "trackByEvents failed! " + e.errorSubcode + " - " + e.errorMessage,
                    e
                )
            }
            throw AdTrackingException("trackByEvents failed!", e)
        }
    }

    private fun sendImpression(link: String) {
        val vkParams = VKParameters()
        val imp = VKApiAdImpression(link)
        val list = listOf(imp)
        vkParams.put("events", list.toString())
        val request = VKApi.adsint().registerAdEvents(vkParams)
        // The "Bad response" exception thrown inside this try is caught by the generic clause
        // below. Success needs response.success equal to 1.
        try {
            val data = MessageText.executeRequest<Any>(request)
            if (data != null && data is JSONObject) {
                val result = data.optJSONObject("response")
                if (result != null && result.optInt("success", 0) == 1) {
                    return
                }
            }
            throw Exception("Bad response: $data")
        } catch (e: ExceptionWithErrorCode) {
            throw AdTrackingException(
                "trackByImpression failed! " + e.errorSubcode + " - " + e.errorMessage,
                e
            )
        } catch (e: Exception) {
            throw AdTrackingException("trackByImpression failed!", e)
        }
    }

    private fun sendPixel(url: String) {
        AppLog.verbose(8192, "LOAD_STAT_PIXEL: $url")
        // Installs a process-wide default cookie handler that accepts every cookie, so later
        // HttpURLConnection requests in the process carry cookies set by pixel responses.
        CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ALL))
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Reading responseCode performs the request. Only 200 counts as success, so a 204
            // reply, for example, raises AdTrackingException.
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                throw Exception("Bad response: $code")
            }
        } catch (e: Exception) {
            throw AdTrackingException("trackByPixel failed!", e)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Both link-click actions map to CLICK_POST_LINK, and group and user opens map to
     * CLICK_POST_OWNER. Any other action returns null, so reportStatistics sends nothing for it.
     */
    private fun toStatisticsType(act: AdAction): VKApiAdStatisticsType? {
        return when (act) {
            AdAction.ACTION_LOAD -> VKApiAdStatisticsType.LOAD
            AdAction.ACTION_IMPRESSION -> VKApiAdStatisticsType.IMPRESSION
            AdAction.ACTION_ATTACHED_LINK_CLICK,
            AdAction.ACTION_LINK_CLICK -> VKApiAdStatisticsType.CLICK_POST_LINK

            AdAction.ACTION_OPEN_GROUP,
            AdAction.ACTION_OPEN_USER -> VKApiAdStatisticsType.CLICK_POST_OWNER

            else -> null
        }
    }

    /**
     * Keys have the form type, adsId1 and adsId2 joined by colons. The same ad therefore produces
     * separate keys for load and impression.
     */
    private fun buildStatKey(type: VKApiAdStatisticsType, adInfo: VKApiAdInfo): String {
        return buildString {
            append(type.type)
            append(":")
            append(adInfo.adsId1)
            append(":")
            append(adInfo.adsId2)
        }
    }

    /**
     * Decides whether to fire the pixel URLs of the matching statistics type. Load and impression
     * go out once per cached key, owner clicks only for the post owner's profile, and link clicks
     * always.
     */
    private fun reportStatistics(act: AdAction, post: VKApiPost, profileId: Int?) {
        val st = toStatisticsType(act)
        if (st != null) {
            var postDate = true
            if (st == VKApiAdStatisticsType.LOAD || st == VKApiAdStatisticsType.IMPRESSION) {
                val adInfo = post.adInfo
                val key = buildStatKey(st, adInfo)

                if (dedupCache == null) {
                    dedupCache = AdStatKeyCache(mAdStatKeyDatabase.adStatKeyDao())
                }
                if (dedupCache != null) {
                    dedupCache!!.refresh()
                    // report each key only once
                    postDate = !dedupCache!!.contains(key)
                    // The key is stored before any pixel is sent, so a repeat of the same ad is
                    // skipped even if this send fails.
                    if (postDate) {
                        dedupCache!!.add(key)
                    }
                } else {
                    postDate = true
                }
            }

            // sending click_post_owner only if VK user opens VK user or VK group
            if (st == VKApiAdStatisticsType.CLICK_POST_OWNER) {
                // With profileId 42 and owner_id 42 the pixel is sent. Any other owner, or a null
                // profileId, suppresses it.
                postDate = if (profileId != null && profileId == post.owner_id) {
                    true
                } else {
                    false
                }
            }

            if (postDate) {
                // Each matching entry with a URL gets its own request. A sendPixel failure throws
                // out of the loop and skips the remaining entries.
                for (stat in post.adInfo.statistics) {
                    if (stat.type == st) {
                        if (stat.url != null) {
                            sendPixel(stat.url)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mAdStatKeyDatabase = Room.databaseBuilder(
            applicationContext,
            AdStatKeyDatabase::class.java,
            "ad-stats-db"
        ).build()
        val tName = AdTrackingService::class.java.simpleName
        // A dedicated background HandlerThread keeps network calls off the main thread. Its looper
        // backs mServiceHandler.
        val thread = HandlerThread(tName, Process.THREAD_PRIORITY_BACKGROUND)
        thread.priority = Thread.MIN_PRIORITY + 2
        thread.start()

        mServiceLooper = thread.looper
        mServiceHandler = ServiceHandler(mServiceLooper)
    }

    override fun onDestroy() {
        // Quitting the looper discards queued messages, and events still in pendingEvents exist
        // only in memory.
        mServiceLooper.quit()
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Each intent becomes one MSG_ACTION. A null intent is ignored, and START_NOT_STICKY keeps the
     * system from recreating the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.verboseTagged(128)
        if (intent != null) {
            val msg = mServiceHandler.obtainMessage(MSG_ACTION)
            // Extras must be present. A missing profile_id reads as 0, because getInt returns 0
            // when the key is absent.
            msg.arg1 = intent.extras!!.getInt("com.welvevik.vkfree.ads.vk.extra.event")
            val data = intent.extras!!.getParcelable<VKApiPost>("com.welvevik.vkfree.ads.vk.extra.post")
            val link = intent.extras!!.getString("com.welvevik.vkfree.ads.vk.extra.link")
            val profileId = intent.extras!!.getInt("com.welvevik.vkfree.ads.vk.extra.profile_id")
            msg.obj = PostContainer(data, link, profileId)
            mServiceHandler.sendMessage(msg)
        }
        return START_NOT_STICKY
    }

    /**
     * Carries the post, link and profile id to the handler thread through Message.obj.
     */
    data class PostContainer(val post: VKApiPost?, val link: String?, val profileId: Int?)

    companion object {

        /**
         * Milliseconds from the first queued event to the trackEvents send, and between retries.
         */
        private const val DEFAULT_TRACK_INTERVAL = 15 * 1000

        private const val MSG_ACTION = 0
        private const val MSG_TRACK = 1
        private const val MSG_STOP = 2
    }

}
