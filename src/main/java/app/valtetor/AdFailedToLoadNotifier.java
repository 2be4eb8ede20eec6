/*
 * Runnable that reports a failed load to whatever listener a LiteAdManager holds, logging instead
 * of throwing if that remote call fails.
 */
package app.valtetor;

import android.os.RemoteException;

import java.util.Objects;

import adutil.AdLogger;

final class AdFailedToLoadNotifier implements Runnable {
    final LiteAdManager listener;

    AdFailedToLoadNotifier(LiteAdManager lite) {
        // A null manager fails here with NullPointerException, so run can dereference it without a
        // check.
        Objects.requireNonNull(lite);
        this.listener = lite;
    }

    @Override
    public final void run() {
        // The listener is looked up when run executes, not when the notifier is built, so one set
        // after the post still receives the failure and one cleared before it receives nothing.
        LiteAdManager lite = listener;
        if (lite.getListener() != null) {
            try {
                lite.getListener().onFailedToLoad(1);
            } catch (RemoteException e) {
                AdLogger.logError("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
