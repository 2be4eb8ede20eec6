/*
 * Outgoing side of the metadata listener: onAdMetadataChanged passes code 1 and no arguments to
 * P0, the same code AdMetadataListenerStub answers.
 */
package app.valtetor;

import android.os.IBinder;

import com.google.android.gms.internal.ads.ms;

public final class AdMetadataListenerProxy extends ms implements AdMetadataListener {
    AdMetadataListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override
    public final void onAdMetadataChanged() {
        P0(1, h0());
    }
}
