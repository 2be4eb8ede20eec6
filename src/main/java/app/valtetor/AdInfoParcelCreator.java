/*
 * Rebuilds a zzv object from a Parcel. It reads fields until the parcel position reaches the bound
 * returned by K, routes each field by its case number into a local, and passes all eight locals to
 * the zzv constructor. A field absent from the parcel keeps its default, which is null for
 * references and 0 for the latency.
 */
package app.valtetor;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzv;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdInfoParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.K(parcel);
        Bundle credentials = null;
        zze error = null;
        String adSourceInstanceName = null;
        String adSourceId = null;
        String adSourceName = null;
        String adapterClassName = null;
        String adSourceInstanceId = null;
        long latencyMillis = 0;
        // Fields may arrive in any order. Each case number fills one fixed local, so if a number
        // repeats, the later value overwrites the earlier one.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            switch (SafeParcelReader.v(header)) {
                case 1:
                    adapterClassName = SafeParcelReader.p(parcel, header);
                    break;
                case 2:
                    latencyMillis = SafeParcelReader.G(parcel, header);
                    break;
                case 3:
                    error = SafeParcelReader.o(parcel, header, zze.CREATOR);
                    break;
                case 4:
                    credentials = SafeParcelReader.f(parcel, header);
                    break;
                case 5:
                    adSourceName = SafeParcelReader.p(parcel, header);
                    break;
                case 6:
                    adSourceId = SafeParcelReader.p(parcel, header);
                    break;
                case 7:
                    adSourceInstanceName = SafeParcelReader.p(parcel, header);
                    break;
                case 8:
                    adSourceInstanceId = SafeParcelReader.p(parcel, header);
                    break;
                // A case number outside 1 to 8 is handed to J together with its header and sets no
                // local.
                default:
                    SafeParcelReader.J(parcel, header);
                    break;
            }
        }
        SafeParcelReader.u(parcel, end);
        // The arguments follow the case numbers 1 to 8 in order, so a new field number needs its
        // own constructor position too.
        return new zzv(adapterClassName, latencyMillis, error, credentials, adSourceName, adSourceId, adSourceInstanceName, adSourceInstanceId);
    }

    @Override
    public final Object[] newArray(int i) {
        // Every slot of the new array is null, and its element type is zzv to match what
        // createFromParcel returns.
        return new zzv[i];
    }
}
