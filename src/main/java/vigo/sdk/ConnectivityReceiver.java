/*
 * Reads the active network on each connectivity broadcast and reports it to the collector as a
 * telephony data state. A connected network is reported with its subtype; otherwise the state is
 * disconnected with an unknown network type.
 */
package vigo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Passes the system's connectivity changes to the measurement collector as data-connection changes. */
class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMeasurementCollector service = SdkState.service;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a running collector, the broadcast is dropped.
        if (service == null || manager == null) return;
        // No active network counts as disconnected.
        NetworkInfo active = manager.getActiveNetworkInfo();
        boolean connected = active != null && active.isConnected();
        service.onDataConnectionStateChanged(connected ? TelephonyManager.DATA_CONNECTED : TelephonyManager.DATA_DISCONNECTED,
                connected ? active.getSubtype() : TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }
}
