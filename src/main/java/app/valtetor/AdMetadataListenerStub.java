package app.valtetor;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.ns;

public abstract class AdMetadataListenerStub extends ns implements AdMetadataListener {
    protected AdMetadataListenerStub() {
        super(null);
    }

    /**
     * A null binder gives null. A same-process object whose descriptor matches is returned
     * directly. Anything else is wrapped in a proxy.
     */
    public static AdMetadataListener asInterface(IBinder iBinder) {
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
