/*
 * Adapts full-screen content events to a FullScreenCallback: each override forwards to the
 * matching callback method, and a null callback turns every override into a no-op.
 */
package app.valtetor;

import com.google.android.gms.ads.internal.client.zze;

import adsapi.FullScreenCallback;

public final class FullScreenContentAdapter extends FullScreenContentCallbackBase {
    /**
     * May be null; each method checks it before forwarding.
     */
    private final FullScreenCallback callback;

    public FullScreenContentAdapter(FullScreenCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onFullScreenFailedToShow(zze adError) {
        if (this.callback != null) {
            // The error is converted with adError.f0() before forwarding; a null adError here
            // throws NullPointerException when the callback is set.
            this.callback.onAdFailedToShowFullScreenContent(adError.f0());
        }
    }

    @Override
    public final void onClick() {
        if (this.callback != null) {
            this.callback.onAdClicked();
        }
    }

    @Override
    public final void onImpression() {
        if (this.callback != null) {
            this.callback.onAdImpression();
        }
    }

    @Override
    public final void onShowed() {
        if (this.callback != null) {
            this.callback.onAdShowedFullScreenContent();
        }
    }

    @Override
    public final void onDismissed() {
        if (this.callback != null) {
            this.callback.onAdDismissedFullScreenContent();
        }
    }

}
