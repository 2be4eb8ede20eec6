/*
 * Receiving side of the app-event listener: F5 unpacks code 1 into a name string and a data string
 * and passes them to onAppEvent. asInterface returns either the local listener registered under
 * the same descriptor or an AppEventListenerProxy around the binder.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ns;
import com.google.android.gms.internal.ads.os;

public abstract class AppEventListenerStub extends ns implements RemoteAppEventListener {
    public AppEventListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAppEventListener");
    }

    @Override
    protected final boolean F5(int code, Parcel parcel, Parcel parcel2, int flags) {
        if (code != 1) {
            return false;
        }
        // The two strings are read in the order they were written, name before data; swapping the
        // reads would swap the arguments.
        String name = parcel.readString();
        String data = parcel.readString();
        os.h(parcel);
        onAppEvent(name, data);
        parcel2.writeNoException();
        return true;
    }

    public static RemoteAppEventListener asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
        if (queryLocalInterface instanceof RemoteAppEventListener) {
            return (RemoteAppEventListener) queryLocalInterface;
        }
        return new AppEventListenerProxy(iBinder);
    }
}
