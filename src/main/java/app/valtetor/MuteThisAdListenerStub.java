/*
 * Receiving side of MuteThisAdListener: subclasses implement onAdMuted, and F5 calls it for
 * transaction code 1. asInterface returns null for a null binder, the object found by
 * queryLocalInterface when it implements the interface, and otherwise a MuteThisAdListenerProxy.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ns;

public abstract class MuteThisAdListenerStub extends ns implements MuteThisAdListener {
    public static MuteThisAdListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
        if (queryLocalInterface instanceof MuteThisAdListener) {
            return (MuteThisAdListener) queryLocalInterface;
        }
        return new MuteThisAdListenerProxy(iBinder);
    }

    protected MuteThisAdListenerStub() {
        super("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
    }

    @Override
    protected final boolean F5(int code, Parcel parcel, Parcel parcel2, int flags) {
        // Any code other than 1 returns false and touches neither parcel.
        if (code != 1) {
            return false;
        }
        onAdMuted();
        parcel2.writeNoException();
        return true;
    }
}
