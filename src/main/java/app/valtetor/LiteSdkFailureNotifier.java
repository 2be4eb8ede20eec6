/*
 * Runnable that tells a tj0 callback that a load failed, by calling D with 1, and logs any
 * RemoteException instead of throwing it.
 */
package app.valtetor;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.tj0;

import adutil.AdLogger;

final class LiteSdkFailureNotifier implements Runnable {
    private final tj0 callback;

    LiteSdkFailureNotifier(tj0 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        tj0 callback = this.callback;
        // A null callback is accepted and skipped, so posting the notifier without one does
        // nothing.
        if (callback != null) {
            try {
                callback.D(1);
            } catch (RemoteException e) {
                AdLogger.logRemoteError("#007 Could not call remote method.", e);
            }
        }
    }
}
