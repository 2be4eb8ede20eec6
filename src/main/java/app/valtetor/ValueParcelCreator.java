/*
 * Rebuilds a zzt from a Parcel by reading fields up to the bound returned by K and storing them by
 * number: two ints, a string and a long. Missing fields stay 0 or null.
 */
package app.valtetor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzt;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ValueParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.K(parcel);
        long number = 0;
        String text = null;
        int second = 0;
        int first = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            int v = SafeParcelReader.v(header);
            if (v == 1) {
                first = SafeParcelReader.E(parcel, header);
            } else if (v == 2) {
                second = SafeParcelReader.E(parcel, header);
            } else if (v == 3) {
                text = SafeParcelReader.p(parcel, header);
            } else if (v != 4) {
                SafeParcelReader.J(parcel, header);
            } else {
                number = SafeParcelReader.G(parcel, header);
            }
        }
        SafeParcelReader.u(parcel, end);
        // The constructor arguments follow field numbers 1 to 4 in order.
        return new zzt(first, second, text, number);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzt[i];
    }
}
