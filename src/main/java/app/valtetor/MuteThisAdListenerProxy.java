/*
 * Implements MuteThisAdListener over ms for a given binder. onAdMuted passes code 1 to P0, the
 * code that MuteThisAdListenerStub's F5 handles.
 */
package app.valtetor;

import android.os.IBinder;

import com.google.android.gms.internal.ads.ms;

public final class MuteThisAdListenerProxy extends ms implements MuteThisAdListener {
    MuteThisAdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMuteThisAdListener");
    }

    @Override
    public final void onAdMuted() {
        P0(1, h0());
    }
}
