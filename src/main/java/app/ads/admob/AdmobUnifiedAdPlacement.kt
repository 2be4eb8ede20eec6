/*
 * Wraps one loaded native ad as a placement of view type -4 that hands the ad to its holder.
 */
package app.ads.admob

import com.google.android.gms.ads.nativead.NativeAd

import ads.AdPlacement
import ads.AdViewHolder

data class AdmobUnifiedAdPlacement(private val ad: NativeAd) : AdPlacement<AdViewHolder<NativeAd>>() {
    override fun getType(): Int = -4

    override fun bind(viewHolder: AdViewHolder<NativeAd>) {
        viewHolder.bind(ad)
    }
}
