/*
 * Declares a binder-capable listener that is told, with no arguments, when an ad is clicked.
 */
package app.valtetor;

import android.os.IInterface;

public interface AdClickListener extends IInterface {
    void onAdClicked();
}
