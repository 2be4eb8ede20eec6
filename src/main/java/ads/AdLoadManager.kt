/*
 * Plans native ad requests for fixed list positions and hands each loaded ad to a listener
 * together with the position it fills. loadAds or a retry first assigns a provider to each
 * position in the pending queue. loadPendingAds then asks each provider's loader once, for as many
 * ads as that provider has positions. Loaders report back through the AdLoadCallback methods,
 * which match each result to the earliest pending position of that provider and move failures into
 * failedPositions. Those failed positions are scheduled again once the queue drains.
 */
package ads

import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.utils.AdsFactory
import app.util.AppLog
import app.util.ConsentManager

/**
 * Positions are startPosition + i * step for i below count; for example, start 3, step 10 and
 * count 3 give positions 3, 13 and 23.
 */
class AdLoadManager(
    loaders: List<AdLoader>,
    private val adsEventLogger: AdEventLogger,
    private val startPosition: Int,
    private val step: Int,
    private val count: Int
) : AdsController, AdLoadCallback {

    interface AdLoadedListener {
        fun onAdReady(position: Int, adPlacement: AdPlacement<*>)
    }

    /**
     * Holds one loader per provider; if two loaders share a provider, init keeps the later one.
     */
    private val loadersByProvider = mutableMapOf<AdProvider, AdLoader>()
    private var listener: AdLoadedListener? = null

    /**
     * Starts at Long.MAX_VALUE, so the age check in refreshIfStale is negative and cannot force a
     * reload before the first loadAds.
     */
    private var lastLoadTime: Long = Long.MAX_VALUE
    private val networkMonitor: ConsentManager = ConsentManager.getInstance(TheApp.getAppContext())
    /**
     * Keeps pending positions in insertion order; callbacks take a provider's first entry, so its
     * ads fill its positions in the order they were queued.
     */
    private val adsToLoadPositions = LinkedHashMap<Int, AdProvider>()
    /**
     * Holds positions whose request failed; loadAds does not clear it, and a position leaves it
     * only when an ad later fills it.
     */
    private val failedPositions = LinkedHashSet<Int>()

    init {
        for (l in loaders) {
            loadersByProvider[l.provider] = l
        }
    }

    /**
     * With no provider given, Yandex wins whenever it has a loader; otherwise Admob is chosen only
     * if the consent check passes and it has a loader. Passing any provider skips the Yandex
     * branch, so a Yandex retry goes to Admob or nowhere.
     */
    private fun pickProvider(provider: AdProvider? = null): AdProvider? {
        return when {
            provider == null && AdProvider.Yandex in loadersByProvider -> {
                findYandexProvider()
            }

            networkMonitor.isConsentFormAvailable() && AdProvider.Admob in loadersByProvider -> {
                findAdmobProvider()
            }

            else -> null
        }
    }

    private fun findAdmobProvider(): AdProvider = loadersByProvider.keys.first { it == AdProvider.Admob }

    private fun findYandexProvider(): AdProvider = loadersByProvider.keys.first { it == AdProvider.Yandex }

    /**
     * Загрузит количество рекламы по типам, которые хранятся в [adsToLoadPositions] при этом
     * позиции будут привязаны к результату загрузки рекламы
     */
    private fun loadPendingAds() {
        val loadCounters = mutableMapOf<AdProvider, Int>()

        // Example: {3: Yandex, 13: Yandex, 23: Admob} gives Yandex 2 and Admob 1, so each loader
        // is called once with its total rather than once per position.
        for (entry in adsToLoadPositions) {
            loadCounters[entry.value] = loadCounters.getOrDefault(entry.value, 0) + 1
        }

        loadCounters.forEach { (key, value) ->
            AppLog.warn(8192, "Load $value ads with $key")

            loadersByProvider[key]?.let {
                it.load(this@AdLoadManager, requestedAmount = value)
            }
        }
    }

    /**
     * Заменяет содержимое списка позиций для загрузки
     * @see [adsToLoadPositions]
     */
    private fun replaceAdsToLoad(map: Map<Int, AdProvider>) {
        // An empty map leaves the current queue and its requests untouched, as happens when no
        // provider can be picked.
        if (map.isEmpty()) return

        adsToLoadPositions.clear()
        adsToLoadPositions.putAll(map)

        loadPendingAds()
    }

    /**
     * Заменяет очередь реклыовых позиций
     * @see [replaceAdsToLoad]
     * @param positions Позиции рекламы
     * @param provider Тип рекламы
     */
    private fun scheduleLoad(positions: Set<Int>, provider: AdProvider? = null) {
        // Positions for which pickProvider returns null are dropped here and stay only in
        // failedPositions.
        val map = positions
            .map { position -> pickProvider(provider)?.let { position to it } }
            .filterNotNull()
            .toMap()

        replaceAdsToLoad(map)
    }

    override fun onAdClicked(loader: AdLoader) {
        adsEventLogger.logEvent("on_ad_clicked", loader.provider)
    }

    override fun onAdShown(loader: AdLoader) {
        adsEventLogger.logEvent("on_ad_shown", loader.provider)
    }

    override fun onAdLoadFailed(adError: ProviderContract<*>, loader: AdLoader) {
        val targetPositions = mutableSetOf<Int>()

        // A non-final error costs only the earliest pending position of this provider, while a
        // final one fails all of its pending positions.
        if (!adError.isFinal) {
            adsToLoadPositions.entries.find { it.value == loader.provider }?.key?.let {
                adsEventLogger.logEvent("on_ad_not_loaded", loader.provider, it)
                failedPositions.add(it)
                adsToLoadPositions.remove(it)

                AppLog.warn(
                    8192,
                    "onLoadAdFailed(${loader.provider} - ${adError.error} - $it)"
                )
            }
        } else {
            adsToLoadPositions.forEach {
                if (it.value == loader.provider) targetPositions.add(it.key)
            }
            targetPositions.forEach { position ->
                adsEventLogger.logEvent("on_ad_not_loaded", loader.provider, position)
                failedPositions.add(position)
                adsToLoadPositions.remove(position)
            }

            // The message lists every failed position so far, not only those from this error.
            AppLog.warn(
                8192,
                "onLoadAdFailed(${loader.provider} - ${adError.error} - $failedPositions)"
            )
        }

        // Admob failures are not retried here; other providers retry once the queue is empty,
        // passing their own provider so pickProvider falls through to Admob.
        if (loader.provider != AdProvider.Admob) {
            AppLog.warn(
                8192,
                "onLoadAdFailed - adsToLoadPositions > $adsToLoadPositions"
            )
            if (adsToLoadPositions.isEmpty() && failedPositions.isNotEmpty()) {
                scheduleLoad(failedPositions.toSet(), loader.provider)
            }
        }
    }

    override fun onAdLoaded(adPlacement: AdPlacement<*>, loader: AdLoader) {
        // The ad goes to the earliest pending position of its provider; if none remains, it is
        // neither logged nor delivered to the listener.
        adsToLoadPositions.entries.find { it.value == loader.provider }?.key?.let {
            adsEventLogger.logEvent("on_ad_loaded", loader.provider, it)
            adsToLoadPositions.remove(it)
            failedPositions.remove(it)

            AppLog.debug(8192, "onAdLoaded(${loader.provider} - $it)")
            listener?.apply {
                onAdReady(it, adPlacement)
            }
        }

        AppLog.warn(8192, "onAdLoaded - adsToLoadPositions > $adsToLoadPositions")
        // This retry passes no provider, so Yandex is preferred again if it has a loader.
        if (adsToLoadPositions.isEmpty() && failedPositions.isNotEmpty()) {
            scheduleLoad(failedPositions.toSet())
        }
    }

    /**
     * A full reload replaces the pending queue; otherwise only failed positions are requested
     * again, and nothing happens when both sets are empty.
     */
    fun refreshIfStale() {
        val snapshot = System.currentTimeMillis()
        // full reload after 30 minutes or while earlier requests are still pending
        if (snapshot - lastLoadTime > 1800000L || adsToLoadPositions.isNotEmpty()) {
            loadAds()
        } else if (failedPositions.isNotEmpty()) {
            scheduleLoad(failedPositions.toSet())
        }
    }

    fun setListener(listener: AdLoadedListener?) {
        this.listener = listener
    }

    fun loadAds() {
        // With ads disabled, nothing is planned and lastLoadTime keeps its previous value.
        if (AdsFactory.isAdsEnabled()) {
            lastLoadTime = System.currentTimeMillis()

            val map = mutableMapOf<Int, AdProvider>()
            var nextPos = startPosition
            for (i in 0 until count) {
                // A null pick leaves that position out, but nextPos still advances, so later
                // positions keep their spacing.
                pickProvider()?.let { map[nextPos] = it }
                nextPos += step
            }
            replaceAdsToLoad(map)
        }
    }
}
