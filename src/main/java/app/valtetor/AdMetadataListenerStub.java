/*
 * Receiving side of the metadata listener, plus a factory that turns a binder into an
 * AdMetadataListener. F5 dispatches code 1 to onAdMetadataChanged and rejects other codes.
 * asInterface returns the local object registered under the same descriptor when there is one, and
 * otherwise wraps the binder in AdMetadataListenerProxy.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ns;

public abstract class AdMetadataListenerStub extends ns implements AdMetadataListener {
    protected AdMetadataListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override
    protected final boolean F5(int code, Parcel parcel, Parcel parcel2, int flags) {
        if (code != 1) {
            return false;
        }
        onAdMetadataChanged();
        parcel2.writeNoException();
        return true;
    }

    public static AdMetadataListener asInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
        if (queryLocalInterface instanceof AdMetadataListener) {
            return (AdMetadataListener) queryLocalInterface;
        }
        return new AdMetadataListenerProxy(iBinder);
    }
}
