/*
 * Starts an AdMob native-ad request for one slot id, using a fresh AdmobNativeCallback per call as
 * both the native-ad and the event listener.
 */
package app.ads.admob

import android.content.Context
import ads.AdLoadCallback
import ads.AdNetworkLoader
import ads.AdProvider
import ads.AdsController
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdmobNativeLoader(private val context: Context, private val slotId: String) : AdNetworkLoader {

    override fun getSource(): AdProvider = AdProvider.Admob

    override fun loadAd(listener: AdsController, count: Int, loadCallback: AdLoadCallback?) {
        val builder = AdLoader.Builder(context, slotId)
        val callback = AdmobNativeCallback(listener, this, loadCallback)

        builder.forNativeAd(callback)
        builder.withAdListener(callback)

        // The SDK returns image assets as URLs instead of downloading them.
        val options = NativeAdOptions.Builder()
            .setReturnUrlsForImageAssets(true)
            .build()

        // Asks for up to count ads in one request, each delivered through its own onNativeAdLoaded
        // call.
        builder.withNativeAdOptions(options).build().loadAds(AdRequest.Builder().build(), count)
    }
}
