/*
 * Binder interface with a single callback, onAdMuted, which takes no arguments.
 */
package app.valtetor;

import android.os.IInterface;

public interface MuteThisAdListener extends IInterface {
    void onAdMuted();
}
