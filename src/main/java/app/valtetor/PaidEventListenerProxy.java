/*
 * Outgoing side of the paid-event listener, using the same codes as PaidEventListenerStub.
 * onPaidEvent passes adValue under code 1 to P0, and isEnabled passes code 2 to n0 and reads a
 * boolean from the parcel it returns.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzt;
import com.google.android.gms.internal.ads.ms;
import com.google.android.gms.internal.ads.os;

public final class PaidEventListenerProxy extends ms implements PaidEventListener {
    PaidEventListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    public final void onPaidEvent(zzt adValue) {
        Parcel parcel = h0();
        os.c(parcel, adValue);
        P0(1, parcel);
    }

    @Override
    public final boolean isEnabled() {
        Parcel parcel = n0(2, h0());
        boolean result = os.a(parcel);
        // The returned parcel is recycled only after the boolean has been read out of it.
        parcel.recycle();
        return result;
    }
}
