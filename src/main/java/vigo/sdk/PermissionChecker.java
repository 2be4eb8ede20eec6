/*
 * Reports which of nine permissions the app holds as an int bitmask: bit i is set when
 * PERMISSIONS[i] is granted. The array order therefore fixes the meaning of every bit.
 */
package vigo.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    /**
     * Order is significant: appending keeps existing bit positions, while inserting or reordering
     * changes what each bit means.
     */
    private static final String[] PERMISSIONS = new String[] {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_PRECISE_PHONE_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.READ_SMS,
        Manifest.permission.READ_PHONE_NUMBERS
    };

    int getGrantedPermissionMask(Context context) {
        int mask = 0;

        for (int i = 0; i < PERMISSIONS.length; ++i) {
            boolean granted = (ContextCompat.checkSelfPermission(context, PERMISSIONS[i]) == PackageManager.PERMISSION_GRANTED);
            // Example: only coarse and fine location granted sets bits 0 and 1, giving 3; only
            // READ_PHONE_STATE at index 4 gives 16.
            if (granted) mask |= 1 << i;
        }
        return mask;
    }

}
