/*
 * Binder interface with a single callback, onAdMetadataChanged, which takes no arguments.
 */
package app.valtetor;

import android.os.IInterface;

public interface AdMetadataListener2 extends IInterface {
    void onAdMetadataChanged();
}
