/*
 * Creates RecyclerView holders for ad rows: view type -4 inflates the Admob layout, -8 the Yandex
 * layout, and any other type returns null, which callers must handle themselves.
 */
package ads

import app.ads.admob.AdmobUnifiedAdViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.google.android.gms.ads.nativead.NativeAd
import yandex.YandexAdViewHolder

/**
 * Фабрика представлений для AD-плейсхолдеров
 */
internal object AdViewFactory {

    @JvmStatic
    fun createHolder(parent: ViewGroup, viewType: Int): AdViewHolder<*>? = when (viewType) {
        -4 -> createAdmobHolder(parent)
        -8 -> createYandexHolder(parent)
        else -> null
    }

    private fun createAdmobHolder(parent: ViewGroup): AdViewHolder<NativeAd> {
        // The parent supplies layout params while attachToRoot stays false, because RecyclerView
        // attaches item views itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.ad_admob_unified_layout,
            parent,
            false
        )
        return AdmobUnifiedAdViewHolder(view)
    }

    private fun createYandexHolder(parent: ViewGroup): YandexAdViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.ad_yandex_layout,
            parent,
            false
        )

        // The reader variant clears left, top and right padding but keeps the layout's bottom
        // padding.
        if (TheApp.isReaderVariant()) {
            view.setPadding(0, 0, 0, view.paddingBottom)
        }

        return YandexAdViewHolder(view)
    }
}
