/*
 * Receiving side of ClientApi: F5 maps each incoming code to one factory method. It reads that
 * method's arguments from parcel in a fixed order, calls the method, and then writes an
 * exception-free header followed by the result into parcel2. Codes 1 to 18 are answered with true
 * and any other code returns false. Every case reads all its arguments before os.h and the call.
 * The reads must follow the order the sender wrote them, because a Parcel is read sequentially and
 * one misplaced read shifts every later value.
 */
package app.valtetor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.internal.ads.cg0;
import com.google.android.gms.internal.ads.g40;
import com.google.android.gms.internal.ads.jg0;
import com.google.android.gms.internal.ads.lj0;
import com.google.android.gms.internal.ads.m40;
import com.google.android.gms.internal.ads.ns;
import com.google.android.gms.internal.ads.os;
import com.google.android.gms.internal.ads.pl0;
import com.google.android.gms.internal.ads.r80;
import com.google.android.gms.internal.ads.s80;
import com.google.android.gms.internal.ads.sc0;
import com.google.android.gms.internal.ads.tc0;
import com.google.android.gms.internal.ads.u80;
import com.google.android.gms.internal.ads.xi0;

import dynamic.ObjectHandle;

public abstract class ClientApiStub extends ns implements ClientApi {
    public ClientApiStub() {
        super("com.google.android.gms.ads.internal.client.IClientApi");
    }

    @Override
    protected final boolean F5(int code, Parcel parcel, Parcel parcel2, int flags) {
        switch (code) {
            case 1:
                // Code 1, createBannerAd: a handle, an ad size parsed with zzr.CREATOR, a string,
                // a tc0 built from a binder, then the version int.
                ObjectHandle wrapper = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                Parcelable.Creator creator = zzr.CREATOR;
                zzr adSize = (zzr) os.b(parcel, creator);
                String readString = parcel.readString();
                tc0 adapter = sc0.G5(parcel.readStrongBinder());
                int readInt = parcel.readInt();
                os.h(parcel);
                RemoteAdManager createBannerAd = createBannerAd(wrapper, adSize, readString, adapter, readInt);
                // The exception-free header goes before the result object, and every case keeps
                // this order in its reply.
                parcel2.writeNoException();
                os.e(parcel2, createBannerAd);
                return true;
            case 2:
                // Code 2, createBannerAdForRemote, has the same layout as code 1 and differs only
                // in the method called.
                ObjectHandle wrapper2 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                Parcelable.Creator creator2 = zzr.CREATOR;
                zzr adSize2 = (zzr) os.b(parcel, creator2);
                String readString2 = parcel.readString();
                tc0 adapter2 = sc0.G5(parcel.readStrongBinder());
                int readInt2 = parcel.readInt();
                os.h(parcel);
                RemoteAdManager createBannerAdForRemote = createBannerAdForRemote(wrapper2, adSize2, readString2, adapter2, readInt2);
                parcel2.writeNoException();
                os.e(parcel2, createBannerAdForRemote);
                return true;
            case 3:
                // Code 3, createAdManagerAd: a handle, a string, a tc0 binder and the version,
                // with no ad size.
                ObjectHandle wrapper3 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                String readString3 = parcel.readString();
                tc0 adapter3 = sc0.G5(parcel.readStrongBinder());
                int readInt3 = parcel.readInt();
                os.h(parcel);
                RemoteAdLoader createAdManagerAd = createAdManagerAd(wrapper3, readString3, adapter3, readInt3);
                parcel2.writeNoException();
                os.e(parcel2, createAdManagerAd);
                return true;
            case 4:
                // Codes 4 and 7 read one handle, call no method of this class, and reply with null
                // in place of a result object.
                ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                os.h(parcel);
                parcel2.writeNoException();
                os.e(parcel2, null);
                return true;
            case 5:
                // Code 5, createNativeAdView: two handles, passed in the order they are read.
                ObjectHandle wrapper4 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                ObjectHandle wrapper5 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                os.h(parcel);
                g40 createNativeAdView = createNativeAdView(wrapper4, wrapper5);
                parcel2.writeNoException();
                os.e(parcel2, createNativeAdView);
                return true;
            case 6:
                // Code 6, createAdManagerRewardedAd: a handle, a tc0 binder and the version.
                ObjectHandle wrapper6 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                tc0 adapter4 = sc0.G5(parcel.readStrongBinder());
                int readInt4 = parcel.readInt();
                os.h(parcel);
                xi0 createAdManagerRewardedAd = createAdManagerRewardedAd(wrapper6, adapter4, readInt4);
                parcel2.writeNoException();
                os.e(parcel2, createAdManagerRewardedAd);
                return true;
            case 7:
                ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                os.h(parcel);
                parcel2.writeNoException();
                os.e(parcel2, null);
                return true;
            case 8:
                // Code 8, getAdInfo: a single handle, with no adapter and no version.
                ObjectHandle wrapper7 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                os.h(parcel);
                jg0 adInfo = getAdInfo(wrapper7);
                parcel2.writeNoException();
                os.e(parcel2, adInfo);
                return true;
            case 9:
                // Code 9, createMobileAdsSettings: a handle and then the version, with no adapter
                // between them.
                ObjectHandle wrapper8 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                int readInt5 = parcel.readInt();
                os.h(parcel);
                MobileAdsSettings createMobileAdsSettings = createMobileAdsSettings(wrapper8, readInt5);
                parcel2.writeNoException();
                os.e(parcel2, createMobileAdsSettings);
                return true;
            case 10:
                // Code 10, createSearchBannerAd: like code 1 but without a tc0 binder, so the int
                // is read straight after the string.
                ObjectHandle wrapper9 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                Parcelable.Creator creator3 = zzr.CREATOR;
                zzr adSize3 = (zzr) os.b(parcel, creator3);
                String readString4 = parcel.readString();
                int readInt6 = parcel.readInt();
                os.h(parcel);
                RemoteAdManager createSearchBannerAd = createSearchBannerAd(wrapper9, adSize3, readString4, readInt6);
                parcel2.writeNoException();
                os.e(parcel2, createSearchBannerAd);
                return true;
            case 11:
                // Code 11, createNativeAdOverlay: three handles, passed in the order they are
                // read.
                ObjectHandle wrapper10 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                ObjectHandle wrapper11 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                ObjectHandle wrapper12 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                os.h(parcel);
                m40 createNativeAdOverlay = createNativeAdOverlay(wrapper10, wrapper11, wrapper12);
                parcel2.writeNoException();
                os.e(parcel2, createNativeAdOverlay);
                return true;
            case 12:
                // Code 12, createInterstitialAd: a handle, a string, a tc0 binder and the version,
                // the same layout as code 3.
                ObjectHandle wrapper13 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                String readString5 = parcel.readString();
                tc0 adapter5 = sc0.G5(parcel.readStrongBinder());
                int readInt7 = parcel.readInt();
                os.h(parcel);
                lj0 createInterstitialAd = createInterstitialAd(wrapper13, readString5, adapter5, readInt7);
                parcel2.writeNoException();
                os.e(parcel2, createInterstitialAd);
                return true;
            case 13:
                // Code 13, createSearchAd: the five-argument banner layout of codes 1 and 2.
                ObjectHandle wrapper14 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                Parcelable.Creator creator4 = zzr.CREATOR;
                zzr adSize4 = (zzr) os.b(parcel, creator4);
                String readString6 = parcel.readString();
                tc0 adapter6 = sc0.G5(parcel.readStrongBinder());
                int readInt8 = parcel.readInt();
                os.h(parcel);
                RemoteAdManager createSearchAd = createSearchAd(wrapper14, adSize4, readString6, adapter6, readInt8);
                parcel2.writeNoException();
                os.e(parcel2, createSearchAd);
                return true;
            case 14:
                // Code 14, createVideoAd: a handle, a tc0 binder and the version.
                ObjectHandle wrapper15 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                tc0 adapter7 = sc0.G5(parcel.readStrongBinder());
                int readInt9 = parcel.readInt();
                os.h(parcel);
                pl0 createVideoAd = createVideoAd(wrapper15, adapter7, readInt9);
                parcel2.writeNoException();
                os.e(parcel2, createVideoAd);
                return true;
            case 15:
                // Code 15, createRewardedAd: the same three arguments as codes 6 and 14.
                ObjectHandle wrapper16 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                tc0 adapter8 = sc0.G5(parcel.readStrongBinder());
                int readInt10 = parcel.readInt();
                os.h(parcel);
                cg0 createRewardedAd = createRewardedAd(wrapper16, adapter8, readInt10);
                parcel2.writeNoException();
                os.e(parcel2, createRewardedAd);
                return true;
            case 16:
                // Code 16, createBannerAdWithExtras: a handle, a tc0 binder and the version, then
                // an s80 converted by r80.G5 from a binder that is read last, after the int.
                ObjectHandle wrapper17 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                tc0 adapter9 = sc0.G5(parcel.readStrongBinder());
                int readInt11 = parcel.readInt();
                s80 callback = r80.G5(parcel.readStrongBinder());
                os.h(parcel);
                u80 createBannerAdWithExtras = createBannerAdWithExtras(wrapper17, adapter9, readInt11, callback);
                parcel2.writeNoException();
                os.e(parcel2, createBannerAdWithExtras);
                return true;
            case 17:
                // Code 17, createAdWithMediation: a handle, a tc0 binder and the version.
                ObjectHandle wrapper18 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                tc0 adapter10 = sc0.G5(parcel.readStrongBinder());
                int readInt12 = parcel.readInt();
                os.h(parcel);
                RemoteMediationAd createAdWithMediation = createAdWithMediation(wrapper18, adapter10, readInt12);
                parcel2.writeNoException();
                os.e(parcel2, createAdWithMediation);
                return true;
            case 18:
                // Code 18, createAppOpenAd: a handle, a tc0 binder and the version.
                ObjectHandle wrapper19 = ObjectHandle.Stub.asInterface(parcel.readStrongBinder());
                tc0 adapter11 = sc0.G5(parcel.readStrongBinder());
                int readInt13 = parcel.readInt();
                os.h(parcel);
                RemoteAppOpenAd createAppOpenAd = createAppOpenAd(wrapper19, adapter11, readInt13);
                parcel2.writeNoException();
                os.e(parcel2, createAppOpenAd);
                return true;
            // Any other code reads nothing, writes nothing to parcel2 and returns false.
            default:
                return false;
        }
    }
}
