/*
 * Rebuilds a zze error object from a Parcel. Fields are read until the bound returned by K and
 * dispatched by number into a code, a message, a domain, a nested zze cause and a binder, which
 * then go to the zze constructor. Missing fields stay 0 or null.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ErrorInfoParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.K(parcel);
        String message = null;
        String domain = null;
        zze cause = null;
        IBinder binder = null;
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            int v = SafeParcelReader.v(header);
            if (v == 1) {
                code = SafeParcelReader.E(parcel, header);
            } else if (v == 2) {
                message = SafeParcelReader.p(parcel, header);
            } else if (v == 3) {
                domain = SafeParcelReader.p(parcel, header);
            } else if (v == 4) {
                // The cause is read with zze.CREATOR, so one error can carry another nested inside
                // it.
                cause = SafeParcelReader.o(parcel, header, zze.CREATOR);
            } else if (v != 5) {
                SafeParcelReader.J(parcel, header);
            } else {
                binder = SafeParcelReader.D(parcel, header);
            }
        }
        SafeParcelReader.u(parcel, end);
        return new zze(code, message, domain, cause, binder);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zze[i];
    }
}
