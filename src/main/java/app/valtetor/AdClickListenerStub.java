/*
 * Receiving side of the click listener: F5 answers only code 1, by calling the subclass's
 * onAdClicked and then writing an exception-free reply, and returns false for anything else.
 */
package app.valtetor;

import android.os.Parcel;

import com.google.android.gms.internal.ads.ns;

public abstract class AdClickListenerStub extends ns implements AdClickListener {
    public AdClickListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdClickListener");
    }

    @Override
    protected final boolean F5(int code, Parcel parcel, Parcel parcel2, int flags) {
        if (code != 1) {
            return false;
        }
        onAdClicked();
        parcel2.writeNoException();
        return true;
    }
}
