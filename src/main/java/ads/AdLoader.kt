package ads

/** Loads native ads of one network for an [AdsController]. */
interface AdLoader {
    val provider: AdProvider

    fun load(controller: AdsController, requestedAmount: Int)
}

/** A network's loader in its own terms: the controller and the click/impression callback are given apart. */
interface AdNetworkLoader : AdLoader {
    fun getSource(): AdProvider

    fun loadAd(listener: AdsController, count: Int, loadCallback: AdLoadCallback?)

    override val provider: AdProvider
        get() = getSource()

    override fun load(controller: AdsController, requestedAmount: Int) =
        loadAd(controller, requestedAmount, controller as? AdLoadCallback)
}

/** Receives the loaded ads and the load errors. */
interface AdsController {
    fun onAdLoaded(adPlacement: AdPlacement<*>, loader: AdLoader)

    fun onAdLoadFailed(adError: ProviderContract<*>, loader: AdLoader)

    fun onAdFailed(adError: ProviderContract<*>, loader: AdLoader) = onAdLoadFailed(adError, loader)
}

/** Clicks and impressions of the shown ads. */
interface AdLoadCallback {
    fun onAdClicked(loader: AdLoader)

    fun onAdShown(loader: AdLoader)

    fun onAdImpression(loader: AdLoader) = onAdShown(loader)
}

/** A network's load error; a final one fails every position waiting on that network. */
class ProviderContract<E>(val error: E, val isFinal: Boolean = false)

/** A loaded ad, of the list view type [getType], bound to its view holder. */
abstract class AdPlacement<VH> {
    abstract fun getType(): Int

    abstract fun bind(viewHolder: VH)
}
