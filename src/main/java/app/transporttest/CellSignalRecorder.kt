package app.transporttest

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.provider.Settings
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import vigo.sdk.SdkState

/** The state of the cellular connection as the SDK last saw it: data state, network types, 5G signal, operators, VPN. */
object CellSignalRecorder {
    // a 5G signal seen on another network is no sign of this one: a change of type forgets it
    @Volatile var networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN
        set(value) { if (value != field) lastNrSignal = null; field = value }
    @Volatile var dataState = TelephonyManager.DATA_UNKNOWN
    @Volatile var overrideNetworkType = 0
        set(value) { if (value != field) lastNrSignal = null; field = value }
    @Volatile var displayNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN
    @Volatile private var lastNrSignal: CellSignalStrengthNr? = null

    /** Whether mobile data is switched on. */
    fun isEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "mobile_data", 1) == 1

    /** Whether the data connection runs over 5G (NR) now. */
    fun isActive(): Boolean = dataState == TelephonyManager.DATA_CONNECTED &&
        (networkType == TelephonyManager.NETWORK_TYPE_NR || displayNetworkType == TelephonyManager.NETWORK_TYPE_NR ||
            overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
            overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED || lastNrSignal != null)

    fun recordNrSignal(signal: CellSignalStrengthNr) {
        lastNrSignal = signal
    }

    /** A key of the cell's identity, the same for the same cell. */
    fun computeCellHashCode(cell: CellInfo): Long = when (cell) {
        is CellInfoGsm -> cell.cellIdentity.hashCode()
        is CellInfoWcdma -> cell.cellIdentity.hashCode()
        is CellInfoLte -> cell.cellIdentity.hashCode()
        is CellInfoNr -> cell.cellIdentity.hashCode()
        else -> cell.hashCode()
    }.toLong()

    fun getNetworkMccMnc(): String? = telephony()?.networkOperator?.ifEmpty { null }

    fun getSimMccMnc(): String? = telephony()?.simOperator?.ifEmpty { null }

    /** Name of the technology of the active network, as the configs' disabled_technologies name them. */
    fun currentNetworkName(context: Context): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return "none"
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi"
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "other"
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_NR -> "5g"
            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GSM -> "2g"
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> "cellular"
            else -> "3g"
        }
    }

    /** Emits whether a VPN is up, each time that changes. */
    fun vpnStateFlow(): Flow<Boolean> = callbackFlow {
        val manager = SdkState.appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (manager == null) {
            close()
            return@callbackFlow
        }
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
        manager.registerNetworkCallback(request, callback)
        awaitClose { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    private fun telephony(): TelephonyManager? =
        SdkState.appContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
}
