package app.ads.admob

import android.content.Context
import ads.AdLoadCallback
import ads.AdNetworkLoader
import ads.AdProvider
import ads.AdsController
import com.google.android.gms.ads.nativead.a_2
import r8.f_2
import r8.g_2

class AdmobNativeLoader(private val context: Context, private val slotId: String) : AdNetworkLoader {

    override fun getSource(): AdProvider = AdProvider.Admob

    override fun loadAd(listener: AdsController, count: Int, loadCallback: AdLoadCallback?) {
        val builder = f_2.a_2(context, slotId)
        val callback = AdmobNativeCallback(listener, this, loadCallback)

        builder.b(callback)
        builder.c(callback)

        val options = a_2.a_3()
            .f(true)
            .a()

        builder.d(options).a().b(g_2.a_2().k(), count)
    }
}
