/*
 * Ad manager that cannot load ads: loadAd logs that up-to-date Google Play services are required,
 * posts an AdFailedToLoadNotifier to report the failure asynchronously, and returns false. Only
 * the listener passed to setAdListener is kept, and the notifier reads it back through
 * getListener. Every other setter discards its argument, and the overridden getters and status
 * checks return null, false, zero or an empty Bundle.
 */
package app.valtetor;

import android.os.Bundle;

import com.google.android.gms.ads.internal.client.zzeh;
import com.google.android.gms.ads.internal.client.zzga;
import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.ads.internal.client.zzx;
import com.google.android.gms.internal.ads.aj0;
import com.google.android.gms.internal.ads.h10;
import com.google.android.gms.internal.ads.tg0;
import com.google.android.gms.internal.ads.wg0;
import com.google.android.gms.internal.ads.yu;

import adutil.AdLogger;
import adutil.MainHandlerHolder;
import dynamic.ObjectHandle;

public final class LiteAdManager extends LiteAdManagerBase {
    /**
     * The only state in the class: written by setAdListener, read by AdFailedToLoadNotifier when
     * it runs, and null until set.
     */
    private RemoteAdListener adListener;

    @Override
    public final RemoteResponseInfo getResponseInfo() {
        return null;
    }

    @Override
    public final String getAdUnitId() {
        return null;
    }

    @Override
    public final void setUserId(String str) {
    }

    @Override
    public final void setImmersiveMode(boolean z) {
    }

    @Override
    public final PeerActionListener getPeerActionListener() {
        return null;
    }

    @Override
    public final void setAdClickListener(AdClickListener adClickListener) {
    }

    /**
     * Package-private accessor used by AdFailedToLoadNotifier; it returns the stored listener,
     * whereas getAdListener returns null.
     */
    final RemoteAdListener getListener() {
        return adListener;
    }

    @Override
    public final void setManualImpressionsEnabled(boolean z) {
    }

    @Override
    public final boolean loadAd(zzm request) {
        // Logged on every call, so each repeated load logs and notifies again.
        AdLogger.log("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        // Failure goes through MainHandlerHolder.handler instead of being reported inline, so the
        // listener hears of it only after loadAd has returned false, and whichever listener is set
        // at that moment is the one notified.
        MainHandlerHolder.handler.post(new AdFailedToLoadNotifier(this));
        return false;
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final void setCustomData(String str) {
    }

    @Override
    public final void setAdListener(RemoteAdListener adListener2) {
        // Replaces any earlier listener; setting null means the next posted failure notifies no
        // one.
        this.adListener = adListener2;
    }

    @Override
    public final void setVideoOptions(zzeh options) {
    }

    @Override
    public final void setContentInfo(zzx info) {
    }

    @Override
    public final void setMediationAdapter(MediationAdapterBinder mediationAdapter) {
    }

    @Override
    public final void setCorrelator(yu correlator) {
    }

    @Override
    public final void setCustomRenderer(h10 renderer) {
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void pause() {
    }

    /**
     * Returns a new empty Bundle on each call, never null, so callers can read it without a null
     * check.
     */
    @Override
    public final Bundle getAdMetadata() {
        return new Bundle();
    }

    @Override
    public final void setAppEventListener(RemoteAppEventListener appEventListener) {
    }

    @Override
    public final zzr getAdSize() {
        return null;
    }

    @Override
    public final void setPurchaseListener(wg0 listener, String str) {
    }

    @Override
    public final String getAdapterClassName() {
        return null;
    }

    @Override
    public final RemoteAdListener getAdListener() {
        return null;
    }

    @Override
    public final void loadAdWithListener(zzm request, RemoteLoadListener loadListener) {
    }

    @Override
    public final RemoteAppEventListener getAppEventListener() {
        return null;
    }

    @Override
    public final void setTimestamp(long j) {
    }

    @Override
    public final void setRequestConfig(zzga config) {
    }

    /**
     * isReady, isLoaded and isLoading all report false, matching a manager that never holds an ad.
     */
    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final ObjectHandle getWrappedView() {
        return null;
    }

    @Override
    public final void setAdSize(zzr adSize) {
    }

    @Override
    public final void setPaidEventListener(PaidEventListener paidEventListener) {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void showInterstitial() {
    }

    @Override
    public final boolean isLoaded() {
        return false;
    }

    @Override
    public final void setAdManagerCallback(AdManagerCallback adManagerCallback) {
    }

    @Override
    public final void setAdRequestCallback(AdRequestCallback adRequestCallback) {
    }

    @Override
    public final void stopLoading() {
    }

    /**
     * Returns 0 whatever was passed to setTimestamp, since that setter keeps nothing.
     */
    @Override
    public final long getTimestamp() {
        return 0;
    }

    @Override
    public final void setRewardListener(aj0 listener) {
    }

    @Override
    public final void setWrappedView(ObjectHandle objectHandle) {
    }

    @Override
    public final void setPurchaseObserver(tg0 observer) {
    }

    @Override
    public final String getResponseId() {
        return null;
    }
}
