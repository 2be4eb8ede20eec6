/*
 * Relays AdMob native-ad events to the app, tagging each with the issuing loader: loaded ads and
 * load failures go to the controller, while clicks and impressions go to the optional callback and
 * are skipped when it is null.
 */
package app.ads.admob

import com.google.android.gms.ads.nativead.NativeAd

import ads.AdLoadCallback
import ads.AdsController
import ads.ProviderContract

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdmobNativeCallback(
    private val listener: AdsController,
    private val loader: AdmobNativeLoader,
    private val callback: AdLoadCallback?
) : AdListener(), NativeAd.OnNativeAdLoadedListener {

    override fun onNativeAdLoaded(ad: NativeAd) {
        listener.onAdLoaded(AdmobUnifiedAdPlacement(ad), loader)
    }

    override fun onAdClicked() {
        callback?.onAdClicked(loader)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        listener.onAdFailed(ProviderContract(error.getCode()), loader)
    }

    override fun onAdImpression() {
        callback?.onAdImpression(loader)
    }
}
