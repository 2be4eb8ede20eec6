/*
 * Declares a binder-capable listener that receives app events as two strings, a name and then its
 * data.
 */
package app.valtetor;

import android.os.IInterface;

public interface RemoteAppEventListener extends IInterface {
    void onAppEvent(String str, String str2);
}
