/*
 * Declares a binder-capable listener that is notified, without arguments, that ad metadata has
 * changed.
 */
package app.valtetor;

import android.os.IInterface;

public interface AdMetadataListener extends IInterface {
    void onAdMetadataChanged();
}
