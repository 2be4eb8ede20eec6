/*
 * Binder proxy tagged with the IMobileAdsSettingManagerCreator descriptor. It declares no methods
 * of its own beyond those inherited from ms.
 */
package app.valtetor;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.ms;

public final class MobileAdsSettingManagerProxy extends ms implements IInterface {
    MobileAdsSettingManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
    }
}
