/*
 * kj0 implementation that cannot load: g5 and n5 both hand their tj0 callback to
 * notifyLiteSdkUnavailable, which logs that current Google Play services are required and posts a
 * LiteSdkFailureNotifier. Every other override ignores its arguments and returns null, false, 0,
 * an empty string or an empty Bundle.
 */
package app.valtetor;

import android.os.Bundle;

import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.internal.ads.ij0;
import com.google.android.gms.internal.ads.kj0;
import com.google.android.gms.internal.ads.pj0;
import com.google.android.gms.internal.ads.tj0;
import com.google.android.gms.internal.ads.uj0;
import com.google.android.gms.internal.ads.zzcbn;

import adutil.AdLogger;
import adutil.MainHandlerHolder;
import dynamic.ObjectHandle;

public final class LiteSdkAdManager extends kj0 {
    /**
     * Both load entry points share this method, so they log and fail the same way. Posting keeps
     * the callback out of the caller's stack, and a null callback may be passed because the
     * notifier checks for it.
     */
    private static void notifyLiteSdkUnavailable(tj0 callback) {
        AdLogger.log("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        MainHandlerHolder.handler.post(new LiteSdkFailureNotifier(callback));
    }

    @Override
    public final void C0(ObjectHandle objectHandle) {
    }

    @Override
    public final void C5(boolean z) {
    }

    @Override
    public final void H4(AdMetadataListener adMetadataListener) {
    }

    @Override
    public final void L4(long j) {
    }

    @Override
    public final void P4(pj0 listener) {
    }

    @Override
    public final ij0 d() {
        return null;
    }

    @Override
    public final String f() {
        return null;
    }

    @Override
    public final void g1(zzcbn options) {
    }

    /**
     * Takes the same path as n5; the request itself is ignored.
     */
    @Override
    public final void g5(zzm request, tj0 callback) {
        notifyLiteSdkUnavailable(callback);
    }

    @Override
    public final void h4(ObjectHandle objectHandle, boolean z) {
    }

    @Override
    public final void j4(PaidEventListener paidEventListener) {
    }

    @Override
    public final void k4(uj0 listener) {
    }

    @Override
    public final void n5(zzm request, tj0 callback) {
        notifyLiteSdkUnavailable(callback);
    }

    @Override
    public final Bundle s() {
        // Returns a new empty Bundle on each call rather than null.
        return new Bundle();
    }

    @Override
    public final String u() {
        return "";
    }

    @Override
    public final boolean v() {
        return false;
    }

    @Override
    public final long w() {
        return 0;
    }

    @Override
    public final RemoteResponseInfo x() {
        return null;
    }
}
