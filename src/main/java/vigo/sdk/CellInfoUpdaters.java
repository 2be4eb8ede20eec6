/*
 * Provides two periodic tasks, each paired with a Long (60 000 for the Wi-Fi task, 1 000 for the
 * cell task), plus a shared cell-reading routine and two future slots. Both tasks do nothing while
 * SdkState.paused is set, and both swallow every exception. The Wi-Fi task checks location and
 * Wi-Fi permissions according to the OS level and the app's target SDK, then asks WifiManager to
 * start a scan. The cell task stamps the current elapsed realtime and calls updateCellInfo. That
 * routine reads all cells from the service's TelephonyManager, logs each GSM, WCDMA, LTE or NR
 * cell, and hands only the registered ones to the service's dataHolder.
 */
package vigo.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import fe.Tracer;
import app.util.AppLog;
class CellInfoUpdaters {

    static final Pair<? extends Runnable, Long> wifiScanUpdater = new Pair<>(new Runnable() {
        @Override
        public void run() {
            // Any failure, such as a missing service or a SecurityException, is caught and
            // dropped, so one bad run cannot stop the task.
            try {
                if (!SdkState.paused) {

                    Context ctx = SdkState.service.context;

                    int sdkInt = android.os.Build.VERSION.SDK_INT;


                    // The target SDK comes from the app context, but the permission checks below
                    // use the service context.
                    int targetSdk = SdkState.appContext.getApplicationInfo().targetSdkVersion;

                    // The permissions needed for a scan depend on the OS version and the app's target SDK.
                    boolean wifiScanPermissionOK = true;

                    // This is the fallback rule: the scan is refused only when all three
                    // permissions are missing. Any single one of them is enough here.
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                        wifiScanPermissionOK = false;

                    }

                    // On API 28, or on API 29 with a target below 29, the scan needs Wi-Fi state
                    // plus either coarse or fine location. This overrides the fallback result.
                    if (sdkInt == 28 || (sdkInt == 29 && targetSdk < 29)) {
                        if ((ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                                ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                            wifiScanPermissionOK = false;

                        } else {
                            wifiScanPermissionOK = true;

                        }
                    }

                    // On API 29 or later with a target of 29 or later, both fine location and
                    // Wi-Fi state are required. For example, API 30 and target 30 with only coarse
                    // location and Wi-Fi state gives false.
                    if (sdkInt >= 29 && targetSdk >= 29) {

                        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                            wifiScanPermissionOK = false;
                        } else {
                            wifiScanPermissionOK = true;
                        }
                    }


                    if (wifiScanPermissionOK) {
                        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                        // A null WifiManager skips the scan quietly. The result of startScan is
                        // ignored.
                        if (wm != null) {
                            wm.startScan();
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }, 60L * 1000L);

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static final Pair<? extends Runnable, Long> cellInfoUpdater = new Pair<>(new Runnable() {

        @Override
        public void run() {
            // Captured before any logging or system query, in milliseconds since boot including
            // deep sleep. This stamp travels with the cells to updateCells.
            final long timeOffset = SystemClock.elapsedRealtime();
            AppLog.trace("cellInfoUpdater call from: " + this);
            // Passes true as the request flag, alongside the stamp taken above.
            updateCellInfo(true, timeOffset);
        }

    }, 1000L);

    /**
     * Reads the current cells, keeps the registered ones and forwards them together with both
     * arguments. Nothing is forwarded when the TelephonyManager or its result is null.
     */
    static void updateCellInfo(boolean requestCellInfoFromSystem, long timeOffset) {

        try {
            if (!SdkState.paused) {

                AppLog.debug("VigoDataUpdaters", "cellInfoUpdater: " + requestCellInfoFromSystem + " timeOffset: " + timeOffset);
                    // Stays null when there is no TelephonyManager, which leads to the "is null"
                    // log below instead of an update.
                    List<CellInfo> cellInfo = null;
                    if (SdkState.service.telephonyManager != null) {
                        cellInfo = SdkState.service.telephonyManager.getAllCellInfo();
                    }
                    if (cellInfo != null) {
                        List<CellInfo> outputCellInfo = new ArrayList<>();
                        // Null entries are skipped. The type checks below only log, so cell types
                        // outside these four are still subject to the registration filter.
                        for (CellInfo c : cellInfo) {
                            if (c != null) {
                                if (c instanceof CellInfoGsm) {
                                    AppLog.debug("VigoDataUpdaters", "GSM CellInfo: Register Status: " + c.isRegistered() + " " +
                                            ((CellInfoGsm) c).getCellIdentity().toString());

                                    Tracer.INSTANCE.log("LATEST CELL INFO LOCATION", "GSM CellInfo: Register Status: " + c.isRegistered() + " area " +
                                                    ((CellInfoGsm) c).getCellIdentity().getLac() + " cid " +
                                                    ((CellInfoGsm) c).getCellIdentity().getCid(),
                                            false);
                                } else if (c instanceof CellInfoWcdma) {
                                    AppLog.debug("VigoDataUpdaters", "WCDMA CellInfo: Register Status: " + c.isRegistered() + " " +
                                            ((CellInfoWcdma) c).getCellIdentity().toString());

                                    Tracer.INSTANCE.log("LATEST CELL INFO LOCATION", "WCDMA CellInfo: Register Status: " + c.isRegistered() + " area " +
                                            ((CellInfoWcdma) c).getCellIdentity().getLac() + " cid " +
                                            ((CellInfoWcdma) c).getCellIdentity().getCid(),
                                            false);

                                } else if (c instanceof CellInfoLte) {
                                    AppLog.debug("VigoDataUpdaters", "LTE CellInfo: Register Status: " + c.isRegistered() + " " +
                                            ((CellInfoLte) c).getCellIdentity().toString());

                                    Tracer.INSTANCE.log("LATEST CELL INFO LOCATION",  "LTE CellInfo: Register Status: " + c.isRegistered() + " area" +
                                            ((CellInfoLte) c).getCellIdentity().getTac() + " cid " +
                                            ((CellInfoLte) c).getCellIdentity().getCi(),
                                            false);

                                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q &&
                                        c instanceof CellInfoNr) {
                                    // Reached only on API 29 or later, where CellInfoNr is
                                    // available. The whole identity string is logged in place of
                                    // area and cell id values.
                                    AppLog.debug("VigoDataUpdaters", "NR CellInfo: Register Status: " + c.isRegistered() + " " +
                                            ((CellInfoNr) c).getCellIdentity().toString());

                                    Tracer.INSTANCE.log("LATEST CELL INFO LOCATION", "NR CellInfo: Register Status: " + c.isRegistered() + " " +
                                                    ((CellInfoNr) c).getCellIdentity().toString(),
                                            false);
                                }

                                // Only the serving or registered cells pass. For example, four
                                // neighbours plus one registered LTE cell yield a list of one.
                                if (c.isRegistered()) {
                                    outputCellInfo.add(c);
                                }
                            }
                        }
                        // Called even when no cell was registered, so updateCells can receive an
                        // empty list.
                        SdkState.service.dataHolder.updateCells(outputCellInfo, requestCellInfoFromSystem, timeOffset);
                    } else {
                        AppLog.debug("VigoDataUpdaters", "cellInfoUpdater cellInfo is null");
                    }

            }
        } catch (Exception ignore) {
        }


    }

    /**
     * Holds the handle for the scheduled cell task. It is null until assigned.
     */
    static ScheduledFuture<?> cellInfoFuture = null;
    /**
     * Holds the handle for the scheduled Wi-Fi scan task. It is null until assigned.
     */
    static ScheduledFuture<?> wifiScanFuture = null;
}
