/*
 * Binder interface for an ad manager. It covers setters for listeners and callbacks, ad size and
 * request configuration, lifecycle calls (pause, resume, destroy), loading and showing, and
 * queries for state such as readiness, the ad unit ID and version information. Only the signatures
 * are declared here, so the behaviour, the required call order and the threading rules all depend
 * on the implementation.
 */
package app.valtetor;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzeh;
import com.google.android.gms.ads.internal.client.zzga;
import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.ads.internal.client.zzx;
import com.google.android.gms.internal.ads.aj0;
import com.google.android.gms.internal.ads.h10;
import com.google.android.gms.internal.ads.tg0;
import com.google.android.gms.internal.ads.wg0;
import com.google.android.gms.internal.ads.yu;

import wrapper.ObjectWrapper;

public interface MobileAdsSettingManager extends IInterface {

    AdapterList getAdapterList();

    String getMediationAdapterName();

    void setPluginName(String pluginName);

    void setAppMuted(boolean muted);

    PeerActionListener getVideoController();

    void setAdEventListener(AdClickListener adClickListener);

    void setVideoMuted(boolean muted);

    /**
     * Takes the same zzm type that AdRequestBuilder.createAdRequest builds.
     */
    boolean isAdRequestValid(zzm request);

    boolean isInitialized();

    void setUserId(String userId);

    void setAdListener(AdListener AdListener);

    void setAdRequestParcel(zzeh config);

    void setAdSize(zzx size);

    void setAppEventListener(AppEventListenerProxy listener);

    void setNativeAdListener(yu listener);

    void setRewardListener(h10 listener);

    void destroy();

    void pause();

    Bundle getAdMetadata();

    void setAdEventHandler(AppEventListener handler);

    zzr getAdSizeInfo();

    void initializeWithAdapter(wg0 adapter, String name);

    String getAdUnitId();

    AdListener getAdListenerInfo();

    /**
     * Takes a zzm of the kind AdRequestBuilder produces, paired with a CheckIconDrawable.
     */
    void loadAd(zzm request, CheckIconDrawable checkIconDrawable);

    AppEventListener getAppEventListenerInfo();

    void setDelayMillis(long millis);

    void setVideoOptions(zzga options);

    boolean isPlaying();

    /**
     * The context travels as an ObjectWrapper in both directions, through this getter and through
     * setAppContext.
     */
    ObjectWrapper getContextWrapper();

    void setAdSizeInfo(zzr sizeInfo);

    void setVideoListener(PaidEventListener paidEventListener);

    void resume();

    void show();

    boolean isReady();

    void setAdRequestListener(RegisteredCellInfo RegisteredCellInfo);

    /**
     * Accepts an AdMetadataListener2, such as one returned by AdMetadataListenerStub2.asInterface
     * from a binder.
     */
    void setAdMetadataListener(AdMetadataListener2 adMetadataListener2);

    void initialize();

    long getCurrentTimeMillis();

    void setAdInspectorCallback(aj0 callback);

    void setAppContext(ObjectWrapper objectWrapper);

    void setOnAdLoadedListener(tg0 listener);

    String getVersionString();

}
