/*
 * Implements AdMetadataListener2 over ms for a given binder. onAdMetadataChanged passes code 1 to
 * P0, which is the code the stub's F5 handles.
 */
package app.valtetor;

import android.os.IBinder;

import com.google.android.gms.internal.ads.ms;

public final class AdMetadataListenerProxy2 extends ms implements AdMetadataListener2 {
    AdMetadataListenerProxy2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdMetadataListener");
    }

    @Override
    public final void onAdMetadataChanged() {
        P0(1, h0());
    }
}
