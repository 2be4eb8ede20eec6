/*
 * Factory contract that hands out one remote object per kind of ad: the banner-style methods
 * return RemoteAdManager, and the others each return their own type. Most methods take an
 * ObjectHandle, a tc0 and an int version. ClientApiStub reads exactly these arguments from
 * incoming parcels and writes the returned object into the reply, so changing a signature here
 * also means changing its reads there.
 */
package app.valtetor;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.internal.ads.cg0;
import com.google.android.gms.internal.ads.g40;
import com.google.android.gms.internal.ads.jg0;
import com.google.android.gms.internal.ads.lj0;
import com.google.android.gms.internal.ads.m40;
import com.google.android.gms.internal.ads.pl0;
import com.google.android.gms.internal.ads.s80;
import com.google.android.gms.internal.ads.tc0;
import com.google.android.gms.internal.ads.u80;
import com.google.android.gms.internal.ads.xi0;

import dynamic.ObjectHandle;

public interface ClientApi extends IInterface {
    /**
     * The only factory with an extra s80 argument, which ClientApiStub reads after the version.
     */
    u80 createBannerAdWithExtras(ObjectHandle objectHandle, tc0 adapter, int version, s80 callback);

    g40 createNativeAdView(ObjectHandle objectHandle, ObjectHandle objectHandle2);

    /**
     * The four RemoteAdManager factories share this shape, except createSearchBannerAd, which
     * takes no tc0.
     */
    RemoteAdManager createBannerAd(ObjectHandle objectHandle, zzr adSize, String str, tc0 adapter, int version);

    RemoteAdManager createSearchBannerAd(ObjectHandle objectHandle, zzr adSize, String str, int version);

    lj0 createInterstitialAd(ObjectHandle objectHandle, String str, tc0 adapter, int version);

    cg0 createRewardedAd(ObjectHandle objectHandle, tc0 adapter, int version);

    /**
     * Takes three handles and no adapter or version, like createNativeAdView, which takes two.
     */
    m40 createNativeAdOverlay(ObjectHandle objectHandle, ObjectHandle objectHandle2, ObjectHandle objectHandle3);

    RemoteAppOpenAd createAppOpenAd(ObjectHandle objectHandle, tc0 adapter, int version);

    RemoteAdLoader createAdManagerAd(ObjectHandle objectHandle, String str, tc0 adapter, int version);

    pl0 createVideoAd(ObjectHandle objectHandle, tc0 adapter, int version);

    jg0 getAdInfo(ObjectHandle objectHandle);

    RemoteMediationAd createAdWithMediation(ObjectHandle objectHandle, tc0 adapter, int version);

    RemoteAdManager createBannerAdForRemote(ObjectHandle objectHandle, zzr adSize, String str, tc0 adapter, int version);

    MobileAdsSettings createMobileAdsSettings(ObjectHandle objectHandle, int version);

    RemoteAdManager createSearchAd(ObjectHandle objectHandle, zzr adSize, String str, tc0 adapter, int version);

    xi0 createAdManagerRewardedAd(ObjectHandle objectHandle, tc0 adapter, int version);
}
