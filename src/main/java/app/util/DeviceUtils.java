/*
 * Resolves a colour resource through ResourcesCompat with no theme.
 */
package app.util;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

public class DeviceUtils {

    public static int getColor(Resources res, int colorRes) {
        return ResourcesCompat.getColor(res, colorRes, null);
    }
}
