/*
 * Receiving side of the paid-event listener, plus a factory that turns a binder into a listener.
 * F5 answers code 1 by reading a zzt with zzt.CREATOR and calling onPaidEvent, and code 2 by
 * writing the result of isEnabled as an int; any other code returns false. asInterface returns
 * null for a null binder, the local listener registered under this descriptor if there is one, or
 * otherwise a PaidEventListenerProxy.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzt;
import com.google.android.gms.internal.ads.ns;
import com.google.android.gms.internal.ads.os;

public abstract class PaidEventListenerStub extends ns implements PaidEventListener {
    public PaidEventListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    public static PaidEventListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
        if (queryLocalInterface instanceof PaidEventListener) {
            return (PaidEventListener) queryLocalInterface;
        }
        return new PaidEventListenerProxy(iBinder);
    }

    @Override
    protected final boolean F5(int code, Parcel parcel, Parcel parcel2, int flags) {
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            boolean enabled = isEnabled();
            parcel2.writeNoException();
            int i4 = os.b;
            // Example: isEnabled returning true writes 1 and false writes 0, placed after the
            // exception-free header, which is the layout PaidEventListenerProxy reads back with
            // os.a.
            parcel2.writeInt(enabled ? 1 : 0);
        } else {
            zzt adValue = (zzt) os.b(parcel, zzt.CREATOR);
            os.h(parcel);
            onPaidEvent(adValue);
            parcel2.writeNoException();
        }
        return true;
    }
}
