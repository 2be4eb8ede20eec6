package app.ads.admob

import com.google.android.gms.ads.nativead.NativeAd

import ads.AdLoadCallback
import ads.AdsController

import r8.d_2
import r8.m_2

class AdmobNativeCallback(
    private val listener: AdsController,
    private val loader: AdmobNativeLoader,
    private val callback: AdLoadCallback?
) : d_2(), NativeAd.c_2 {

    override fun a(ad: NativeAd) {
        listener.onAdLoaded(AdmobUnifiedAdPlacement(ad), loader)
    }

    override fun onAdClicked() {
        callback?.onAdClicked(loader)
    }

    override fun onAdFailedToLoad(error: m_2) {
        listener.onAdFailed(ProviderContract(error.a()), loader)
    }

    override fun onAdImpression() {
        callback?.onAdImpression(loader)
    }
}
