/*
 * Receiving side of AdMetadataListener2: subclasses implement onAdMetadataChanged, and F5 calls it
 * for transaction code 1. asInterface returns null for a null binder. It returns the object found
 * by queryLocalInterface when that object already implements the interface, and otherwise wraps
 * the binder in an AdMetadataListenerProxy2.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ns;

public abstract class AdMetadataListenerStub2 extends ns implements AdMetadataListener2 {
    public static AdMetadataListener2 asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdMetadataListener");
        if (queryLocalInterface instanceof AdMetadataListener2) {
            return (AdMetadataListener2) queryLocalInterface;
        }
        return new AdMetadataListenerProxy2(iBinder);
    }

    protected AdMetadataListenerStub2() {
        super("com.google.android.gms.ads.internal.client.IAdMetadataListener");
    }

    @Override
    protected final boolean F5(int code, Parcel parcel, Parcel parcel2, int flags) {
        // Only code 1 is handled. Any other code returns false and leaves both parcels untouched.
        if (code != 1) {
            return false;
        }
        onAdMetadataChanged();
        parcel2.writeNoException();
        return true;
    }
}
