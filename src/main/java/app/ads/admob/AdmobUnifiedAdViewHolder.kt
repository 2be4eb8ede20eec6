/*
 * Binds a loaded AdMob native ad to a prebuilt layout. The constructor looks up the asset views
 * once and registers them with the NativeAdView, so the SDK can attribute clicks and impressions
 * to them. bind then fills text, media and icon for each ad and finally attaches the ad to that
 * view.
 */
package app.ads.admob

import android.view.View
import android.widget.ImageView

import com.welvevik.vkfree.R
import com.welvevik.vkfree.TheApp
import com.welvevik.vkfree.ui.view.BaseImageView
import com.welvevik.vkfree.ui.view.ColoredButton
import com.welvevik.vkfree.ui.view.EmojiconTextView
import com.welvevik.vkfree.ui.view.FontTextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import app.util.AppLog
import ads.AdViewHolder

import androidx.appcompat.content.res.AppCompatResources

class AdmobUnifiedAdViewHolder(view: View) : AdViewHolder<NativeAd>(view) {
    /**
     * Each lookup uses !!, so a layout missing any of these ids throws when the holder is
     * constructed.
     */
    private val headline: FontTextView = view.findViewById(R.id.admob_unified_headline)!!
    private val body: EmojiconTextView = view.findViewById(R.id.admob_unified_body)!!
    private val callToAction: ColoredButton = view.findViewById(R.id.admob_unified_call_to_action)!!
    private val advertiser: FontTextView = view.findViewById(R.id.admob_unified_advertiser)!!
    private val logo: BaseImageView = view.findViewById(R.id.admob_unified_logo)!!
    private val media: MediaView = view.findViewById(R.id.admob_unified_media)!!
    private val adView = view.findViewById<NativeAdView>(R.id.ad_view)!!

    init {

        adView.setHeadlineView(headline)
        adView.setBodyView(body)
        adView.setCallToActionView(callToAction)
        adView.setAdvertiserView(advertiser)
        adView.setIconView(logo)
        adView.setMediaView(media)

        // Makes any ImageView the MediaView later adds keep its aspect ratio.
        adView.getMediaView()?.setOnHierarchyChangeListener(MediaImageListener())
        adView.getMediaView()?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

    }

    override fun bind(ad: NativeAd) {
        headline.setText(ad.getHeadline())
        body.setText(ad.getBody())
        callToAction.setText(ad.getCallToAction())
        advertiser.setText(ad.getAdvertiser())

        val media = this.media
        // Media content takes priority; without it, existing static images are only logged and
        // visibility is left as it was, while no images at all hides the view.
        if (ad.getMediaContent() != null) {
            media.setVisibility(View.VISIBLE)
            media.setMediaContent(ad.getMediaContent())
        } else {
            if (ad.getImages() != null && ad.getImages().size > 0) {
                AppLog.verbose(8192, "ad = " + ad.getHeadline() + " & images = " + ad.getImages())
            } else {
                media.setVisibility(View.GONE)
            }
        }

        // The placeholder is set first so a reused holder does not keep the previous ad's icon
        // when this ad has none.
        logo.setImageDrawable(AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ad_image_empty_svg))
        if (ad.getIcon() != null) {
            if (ad.getIcon().getUri() != null) {
                val uri = ad.getIcon().getUri()
                if (uri != null) {
                    adContext.loadImage(uri.toString(), logo, R.drawable.ad_image_empty_svg)
                }
            }
        }

        // Attaches the ad only after every asset view holds its content.
        adView.setNativeAd(ad)
    }
}
