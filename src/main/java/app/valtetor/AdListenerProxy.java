/*
 * Outgoing side of the ad listener: each lifecycle method puts its arguments, if any, into the
 * parcel from h0 and hands it to P0 with a fixed code: 1 loaded, 2 failed to load, 3 opened, 4
 * closed, 5 swipe, 6 left application, 7 will dismiss, 8 failed to show, 9 metadata notified. The
 * code is the only thing that tells these events apart, so no two methods may share one.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.internal.ads.ms;
import com.google.android.gms.internal.ads.os;

public final class AdListenerProxy extends ms implements RemoteAdListener {
    AdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    public final void onFailedToLoad(int errorCode) {
        Parcel parcel = h0();
        // The error code is the only payload; onFailedToShow instead passes its error object
        // through os.c.
        parcel.writeInt(errorCode);
        P0(2, parcel);
    }

    @Override
    public final void onFailedToShow(zze adError) {
        Parcel parcel = h0();
        os.c(parcel, adError);
        P0(8, parcel);
    }

    @Override
    public final void onAdClosed() {
        P0(4, h0());
    }

    @Override
    public final void onAdLeftApplication() {
        P0(6, h0());
    }

    @Override
    public final void onAdLoaded() {
        P0(1, h0());
    }

    @Override
    public final void onAdOpened() {
        P0(3, h0());
    }

    @Override
    public final void onAdSwipeGesture() {
        P0(5, h0());
    }

    @Override
    public final void onAdWillDismiss() {
        P0(7, h0());
    }

    @Override
    public final void onAdMetadataNotified() {
        P0(9, h0());
    }
}
