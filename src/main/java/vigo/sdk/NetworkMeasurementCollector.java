/*
 * Turns device network state (connectivity, telephony, serving and neighbour cells, signal
 * strength, Wi-Fi, battery, location and registration) into binary buffers sent as query
 * parameters of API, call and playback report URLs. Telephony callbacks, cell changes and report
 * builders each take a snapshot with buildNetworkInfoWithCells. That snapshot closes the open
 * event of each enabled queue and opens a new one, and measurements, signal readings and request
 * statistics arriving in between are merged into the open event. Building a report drains a queue:
 * every closed event is serialized and one fresh open event is left. API recording starts with
 * start3 and ends with stopSession.
 */
package vigo.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import app.ui.CacheKey;
import app.ui.HttpResponse;
import app.ui.PlaybackStats;
import app.ui.ThreadDispatcher;
import app.survey.VigoConfig;
import registry.SessionRegistry;
import app.core.Callback;
import app.core.ContentType;
import fe.EventQueue;
import app.util.AppLog;
import app.core.Measurement;
import fe.Tracer;
import app.config.TransportCallback;
import app.config.TransportTestConfigsRepository;
import app.transport.test.TestType;
import app.transporttest.CellSignalRecorder;
import app.transporttest.TransportTestExecutor;
import app.transporttest.TransportTestLauncher;
import app.transporttest.TriggersManager;
import kl.ExecutorConfig;
import kl.MeasurementTracker;
import kl.ThreadPolicy;
import kl.TimeAccumulator;
import kl.TimeInterval;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * Listens to telephony callbacks as a PhoneStateListener and receives transport test results as a
 * TransportCallback. One instance holds all three event queues, so every callback and report
 * builder works on the same queues and locks the queue it touches.
 */
public class NetworkMeasurementCollector extends PhoneStateListener implements TransportCallback {
    /**
     * Shared by API, call and playback events alike. Each new event takes the next value, so event
     * numbers in counters increase across all three kinds and across collector instances.
     */
    private final static AtomicInteger eventCounter = new AtomicInteger(0);
    /**
     * Lookup table for bytesToHex: index 0 to 15 gives the matching lower-case hex digit.
     */
    private final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * Read by getCurrentTimeOffset under its own monitor. The result is total, plus the time
     * elapsed since startedAt whenever startedAt is neither 0 nor -1.
     */
    public final static TimeAccumulator timeBase =
            new TimeAccumulator();
    public static volatile int sequenceNumber = 0;
    /**
     * When true, the automatic per-host transport tests in onErrorApiMeasurement and
     * addSuccessApiMeasurement are skipped. start3 then starts tests only for background or
     * playback starts.
     */
    public static boolean sendTestsDisabled = false;
    TelephonyManager telephonyManager;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    /**
     * Carrier aggregation state written into every snapshot. It stays -1 until
     * onServiceStateChanged runs, then holds the encoder's flag or a value derived from the
     * bandwidth count.
     */
    private byte carrierAggregationFlag = -1;
    /**
     * Copy of the last non-null bandwidth list from onServiceStateChanged. While it is null, the
     * bandwidth section of each snapshot is written empty.
     */
    private int[] carrierBandwidths = null;
    /**
     * Held by createPlaybackEvent, so two snapshots are never handed to session delegates at the
     * same time.
     */
    public final Object lock = new Object();
    /**
     * Supplies the granted-permission mask written into client info.
     */
    private final PermissionChecker measurementCache = new PermissionChecker();
    /**
     * Source of the cell list used by addCellInfo when the caller passes none.
     */
    public CellTracker dataHolder = new CellTracker();
    final CellInfoExtractor cellEncoder = new CellInfoExtractor();
    /**
     * Empty until start3 assigns a random UUID. appendApiParams leaves out the sid parameter while
     * it is empty.
     */
    private volatile String sessionId = "";
    Context context;
    /**
     * Single thread that runs the periodic cell and Wi-Fi updaters scheduled in startMonitoring.
     */
    ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
    private volatile boolean playbackEnabled;
    private volatile boolean apiEnabled;
    private String apiServiceId;
    private String callServiceId;
    Map<String, String> fields;
    private Map<String, String> callCustomFields;
    private Map<String, String> apiCustomFields;
    /**
     * Maps a session id to its call session record. A non-empty map is what turns call events on:
     * every call path checks hasDelegates rather than a flag.
     */
    private final ConcurrentHashMap<String, SessionRecord> delegates = new ConcurrentHashMap<>();
    /**
     * Call event queue. Like the API queue, it is locked on itself while its last, open event is
     * updated and while it is drained.
     */
    private final EventQueue<PooledObject> callEvents = new EventQueue<>();
    private final MeasurementTracker measurementTracker = new MeasurementTracker();
    /**
     * Session header built by start3 and copied into each API packet while its own monitor is
     * held.
     */
    private final Callback sessionBuffer = new Callback();
    private final EventQueue<PooledObject> apiEvents = new EventQueue<>();
    /**
     * Holds the registered connectivity receiver. startMonitoring and stopMonitoring swap it
     * atomically, so each receiver is unregistered at most once.
     */
    private volatile AtomicReference<ConnectivityReceiver> networkReceiver = new AtomicReference<>(null);
    /**
     * Hosts that have already triggered a single transport test in the current API session.
     * stopSession empties it.
     */
    HashSet<String> reportedHosts = new HashSet<>();
    /**
     * Sequence number written into each API packet. It is only incremented while sessionBuffer is
     * held.
     */
    private int apiEventIndex = 0;
    /**
     * Elapsed-realtime of the last signal reading that passed the 10 ms filter in
     * onSignalStrengthsChanged.
     */
    long lastSignalTime = 0l;
    /**
     * Records the process uid for TrafficStats reads and keeps the context. Unless manualMode is
     * set, it fetches the telephony, location and connectivity services and subscribes to
     * telephony callbacks. In manual mode, or with a null context, those managers stay null, and
     * the snapshot code checks for that before using them. Any failure while subscribing is
     * swallowed, leaving the collector without callbacks.
     */
    public NetworkMeasurementCollector(Context context, boolean manualMode) {

        // Outside an incoming binder call, getCallingUid returns this process's own uid.
        // TrafficStats.getUidRxBytes later uses it to read the app's received bytes.
        SdkState.appUid = Binder.getCallingUid();

        if(context != null) {
            this.context = context;
            if (!manualMode) {
                this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
                this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                try {
                    if (this.telephonyManager != null) {
                        // Without either location permission, the subscription leaves out the
                        // signal strength and cell location callbacks.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Display info callbacks are added on Android 11 only when
                            // READ_PHONE_STATE is granted, and always on Android 12 and later.
                            // Because && binds tighter than ||, the Android 12 test stands alone.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                AppLog.debug("NetSdk", "Subscription on telecom callbacks var 3");
                                this.telephonyManager.listen(this, LISTEN_DISPLAY_INFO_CHANGED | LISTEN_DATA_CONNECTION_STATE | LISTEN_SERVICE_STATE);
                            } else {
                                AppLog.debug("NetSdk", "Subscription on telecom callbacks var 4");
                                this.telephonyManager.listen(this, LISTEN_DATA_CONNECTION_STATE | LISTEN_SERVICE_STATE);
                            }
                        } else {
                            // Same display-info rule as above, now with signal strength and cell
                            // location added because a location permission is granted.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                AppLog.debug("NetSdk", "Subscription on telecom callbacks var 1");
                                this.telephonyManager.listen(this, LISTEN_DISPLAY_INFO_CHANGED | LISTEN_SIGNAL_STRENGTHS | LISTEN_DATA_CONNECTION_STATE | LISTEN_CELL_LOCATION | LISTEN_SERVICE_STATE);
                            } else {
                                AppLog.debug("NetSdk", "Subscription on telecom callbacks var 2");
                                this.telephonyManager.listen(this, LISTEN_SIGNAL_STRENGTHS | LISTEN_DATA_CONNECTION_STATE | LISTEN_CELL_LOCATION | LISTEN_SERVICE_STATE);
                            }
                        }
                    }
                } catch (Exception exc) {
                }
            }
        }
    }

    /**
     * Writes each byte as two lower-case hex digits, high nibble first. Masking before the shift
     * keeps sign extension out: byte -85 (0xAB) gives 0xA0 >> 4 = 10 and 0x0B = 11, so "ab". An
     * empty array gives an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b & 0xF0) >> 4]);
            sb.append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Closes the last open API event and opens a new one seeded with the snapshot in buffer.
     * Closing appends the tracked value and this timeOffset to the old event's counters. It then
     * wraps the registered and inactive measurements in one section each and appends them,
     * followed by the signals, to the old event's network info. The new event's counters start
     * with the offset, total and app received bytes, and the next shared event number. Its signal
     * section is started here so addApiSignal can append readings later.
     */
    private void createApiEvent(final Callback buffer, final long timeOffset) {
        if (!this.apiEnabled) {
            return;
        }

        // The queue's monitor is held across both the close and the add, so no measurement can
        // land between them.
        try {synchronized (apiEvents) {
                apiEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject inside) {
                        // With an empty queue there is nothing to close, and the updater returns
                        // null.
                        if (inside != null) {

                            // Counter order for a closed API event: open offset, two byte counts,
                            // event number, then tracked value and close offset.
                            inside.counters.putInt(getTrackedValue());
                            inside.counters.putInt((int) timeOffset);

                            Callback section = Callback.obtain().startSection((short) 0);
                            Callback measures = Callback.obtain().startSection((short) 0);
                            section.append(inside.registeredMeasurements);
                            AppLog.trace("cell loc registeredMeasurements" + inside.registeredMeasurements.toString());
                            measures.append(inside.inactiveMeasurements);
                            section.endSection();
                            measures.endSection();

                            inside.networkInfo.append(section);
                            inside.networkInfo.append(measures);

                            inside.networkInfo.append(inside.signals);

                            AppLog.debug("NetSdk", "Close Api event with timeOffset: " + timeOffset + " " + inside);

                            return inside;
                        } else {
                            return null;
                        }
                    }
                });
                // The new event takes a pooled object. Its buffers and the object itself are
                // released again when the event is drained.
                PooledObject pooled = PooledObject.obtain();

                pooled.networkInfo = Callback.obtain();
                pooled.networkInfo.append(buffer);
                pooled.counters = Callback.obtain();
                pooled.counters.putInt((int) timeOffset);
                pooled.counters.putLong(TrafficStats.getTotalRxBytes()).putLong(TrafficStats.getUidRxBytes(SdkState.appUid)).
                        putInt(eventCounter.incrementAndGet());
                pooled.signals = Callback.obtain().startSection((short) 0);
                pooled.registeredMeasurements = Callback.obtain();
                pooled.inactiveMeasurements = Callback.obtain();

                AppLog.debug("NetSdk", "Create Api event with timeOffset: " + timeOffset + " " + pooled);

                apiEvents.add(pooled);
            }
        } catch (Exception e) {
            AppLog.error("NetSdk", "Exception: ", e);
        }
    }


    /**
     * Same close-and-open step as createApiEvent, but for the call queue, and run only while at
     * least one call session record exists. Closed call events get no tracked value or close
     * offset in their counters. A failure while building the new event is swallowed after the old
     * one has already been closed.
     */
    private void createCallEvent(final Callback buffer, final long timeOffset) {
        if (!hasDelegates()) {
            return;
        }
        try {synchronized (callEvents) {
                callEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject inside) {
                        if (inside != null) {
                            Callback section = Callback.obtain().startSection((short) 0);
                            Callback measures = Callback.obtain().startSection((short) 0);

                            section.append(inside.registeredMeasurements);
                            measures.append(inside.inactiveMeasurements);

                            section.endSection();
                            measures.endSection();

                            inside.networkInfo.append(section);
                            inside.networkInfo.append(measures);

                            inside.networkInfo.append(inside.signals);

                            AppLog.debug("NetSdk", "Close Call Event " + inside);

                            return inside;
                        } else {
                            return null;
                        }
                    }
                });
                try {
                    PooledObject pooled = PooledObject.obtain();

                    pooled.networkInfo = Callback.obtain();
                    pooled.networkInfo.append(buffer);
                    pooled.counters = Callback.obtain();
                    pooled.counters.putInt((int) timeOffset);
                    pooled.counters.putLong(TrafficStats.getTotalRxBytes()).putLong(TrafficStats.getUidRxBytes(SdkState.appUid)).
                            putInt(eventCounter.incrementAndGet());
                    pooled.signals = Callback.obtain().startSection((short) 0);
                    pooled.registeredMeasurements = Callback.obtain();
                    pooled.inactiveMeasurements = Callback.obtain();

                    AppLog.debug("NetSdk", "Create Call event with timeOffset: " + timeOffset + " " + pooled);

                    callEvents.add(pooled);
                } catch (Exception exc) {
                }
            }
        } catch (Exception e) {
            AppLog.warnException("NetSdk", "createCallEvent: ", e);
        }
    }

    /**
     * Builds one playback event from the snapshot and hands the same object to the delegate of
     * every session in SdkState.sessions. After the usual offset, byte counts and event number,
     * its counters carry the accumulated time from getCurrentTimeOffset. Nothing is built while
     * playback is off.
     */
    private void createPlaybackEvent(Callback buffer, long timeOffset) {
        if (!playbackEnabled) {
            return;
        }
        synchronized (lock) {
            try {
                AppLog.debug("NetSdk", "Create Playback event with timeOffset: " + timeOffset);
                PooledObject pooled = PooledObject.obtain();

                pooled.networkInfo = Callback.obtain();
                pooled.networkInfo.append(buffer);
                pooled.counters = Callback.obtain();
                pooled.counters.putInt((int) timeOffset).putLong(TrafficStats.getTotalRxBytes()).
                        putLong(TrafficStats.getUidRxBytes(SdkState.appUid)).
                        putInt(eventCounter.incrementAndGet());
                pooled.signals = Callback.obtain().startSection((short) 0);
                pooled.registeredMeasurements = Callback.obtain();
                pooled.inactiveMeasurements = Callback.obtain();

                pooled.counters.putInt(getCurrentTimeOffset());
                // Sessions are read by index through keyAt. Null sessions and sessions without a
                // delegate are skipped instead of failing the loop.
                for (int i = 0; i < SdkState.sessions.size(); i++) {
                    VigoSession session = SdkState.sessions.get(SdkState.sessions.keyAt(i));
                    if (session != null) {
                        if (session.getDelegate() != null) {
                            session.getDelegate().addPlaybackEvent(pooled);
                        }
                    }
                }
            } catch (Exception exc) {
                AppLog.warnException("NetSdk", "createPlaybackEvent: ", exc);
            }
        }
    }

    /**
     * Forwards the registered and inactive cell measurements from addCellInfo to every session
     * delegate. An error stops the loop and is only logged.
     */
    private void enrichPlaybackEvent(final Callback registeredMeasurements, final Callback inactiveMeasurements) {
        if (!playbackEnabled) {
            return;
        }

        try {
            for (int i = 0; i < SdkState.sessions.size(); i++) {
                VigoSession session = SdkState.sessions.get(SdkState.sessions.keyAt(i));
                if (session != null) {
                    if (session.getDelegate() != null) {
                        AppLog.debug("NetSdk", "Enrichment for Playback number: " + i);
                        session.getDelegate().enrichNetworkInfo(registeredMeasurements, inactiveMeasurements);
                    }
                }
            }
        } catch (Exception exc) {
            AppLog.warnException("NetSdk", "enrichPlaybackEvent: ", exc);
        }
    }

    /**
     * Appends one byte of charge state, then the raw level and scale ints, read from the sticky
     * battery broadcast. States: 1 when charging or full, 0 when level or scale is not positive, 2
     * above 15 percent, 3 at or below it. For example, level 12 of scale 100 gives 0.12, so 3. A
     * missing extra, no broadcast or any exception gives -1, -1, -1, so the field layout never
     * changes.
     */
    private static void addBatteryInfo(Context context, Callback buffer) {
        try {
            // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
            // without registering anything, or null when there is none.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                int batteryStatusState = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int batteryStatusLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int batteryStatusScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                if (batteryStatusState != -1 && batteryStatusLevel != -1 && batteryStatusScale != -1) {
                    int batteryState;

                    if (batteryStatusState == BatteryManager.BATTERY_STATUS_CHARGING ||
                            batteryStatusState == BatteryManager.BATTERY_STATUS_FULL) {
                        batteryState = 1;
                    } else {
                        if (batteryStatusLevel <= 0 || batteryStatusScale <= 0) {
                            batteryState = 0;
                        } else {
                            float batteryLevel = (float) batteryStatusLevel / batteryStatusScale;
                            if (batteryLevel > 0.15f) {
                                batteryState = 2;
                            } else {
                                batteryState = 3;
                            }
                        }
                    }

                    buffer
                            .putByte((byte) batteryState)
                            .putInt(batteryStatusLevel)
                            .putInt(batteryStatusScale);
                } else {
                    buffer
                            .putByte((byte) -1)
                            .putInt(-1)
                            .putInt(-1);
                }
            } else {
                buffer
                        .putByte((byte) -1)
                        .putInt(-1)
                        .putInt(-1);
            }
        } catch (Exception e) {
            buffer
                    .putByte((byte) -1)
                    .putInt(-1)
                    .putInt(-1);
        }
    }

    /**
     * Appends a status byte followed by a section holding up to three last-known fixes. Status is
     * 0 without a location permission or location manager, 1 with no provider enabled, 2 with only
     * network or passive enabled, and 3 with GPS enabled. An exception gives -1 and discards what
     * was written to the location buffer. The finally block runs even on the early permission
     * return, so the output is always a status byte plus a section, possibly empty.
     */
    private void addLocationInfo(Context context, Callback buffer) {
        Callback location = Callback.obtain();

        location.clear();
        Callback section = Callback.obtain().startSection((short) 0);
        try {
            if (locationManager != null) {
                int osSdk = Build.VERSION.SDK_INT;
                if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    location.putByte((byte) 0);
                    return;
                }
                boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gpsProviderEnabled) {
                    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            || locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                        location.putByte((byte) 2);
                    } else {
                        location.putByte((byte) 1);
                    }
                } else {
                    location.putByte((byte) 3);
                }

                // Fixes are only logged here; the encoded ones are added below in GNSS, network,
                // passive order. The logged age is the elapsed-realtime nanoseconds now minus the
                // fix's, divided by 10^6 to get milliseconds.
                Location gnssLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gnssLoc != null) {
                    //elapsedTime - count from system boot ignore wall clock time, ignore summer time set
                    AppLog.trace("gnssLoc lng: " + gnssLoc.getLongitude() + " lat:    " + gnssLoc.getLatitude() +
                            " time: " + (int) ((SystemClock.elapsedRealtimeNanos() - gnssLoc.getElapsedRealtimeNanos()) / 1000000));
                    Tracer.INSTANCE.log("LOCATION", "gnssLoc lng: " + gnssLoc.getLongitude() + " lat:    " + gnssLoc.getLatitude() +
                            " time: " + (int) ((SystemClock.elapsedRealtimeNanos() - gnssLoc.getElapsedRealtimeNanos()) / 1000000), false);
                }

                Location networkLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (networkLoc != null) {
                    AppLog.trace("networkLoc lng: " + networkLoc.getLongitude() + " lat:    " + networkLoc.getLatitude() +
                            " time: " + (int) ((SystemClock.elapsedRealtimeNanos() - networkLoc.getElapsedRealtimeNanos()) / 1000000));
                    Tracer.INSTANCE.log("LOCATION", "networkLoc lng: " + networkLoc.getLongitude() + " lat:    " + networkLoc.getLatitude() +
                            " time: " + (int) ((SystemClock.elapsedRealtimeNanos() - networkLoc.getElapsedRealtimeNanos()) / 1000000), false);
                }

                Location passiveLoc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (passiveLoc != null) {
                    AppLog.trace("passiveLoc lng: " + passiveLoc.getLongitude() + " lat:    " + passiveLoc.getLatitude() +
                            " time: " + (int) ((SystemClock.elapsedRealtimeNanos() - passiveLoc.getElapsedRealtimeNanos()) / 1000000));
                    Tracer.INSTANCE.log("LOCATION", "passiveLoc lng: " + passiveLoc.getLongitude() + " lat:    " + passiveLoc.getLatitude() +
                            " time: " + (int) ((SystemClock.elapsedRealtimeNanos() - passiveLoc.getElapsedRealtimeNanos()) / 1000000), false);
                }

                // The fused provider is queried only from Android 12. Its fix is logged but not
                // encoded.
                if (osSdk >= Build.VERSION_CODES.S) {
                    Location fuseLoc = locationManager.getLastKnownLocation("fused");
                    if (fuseLoc != null) {
                        AppLog.trace("fuseLoc lng: " + fuseLoc.getLongitude() + " lat:    " + fuseLoc.getLatitude() +
                                " time: " + (int) ((SystemClock.elapsedRealtimeNanos() - fuseLoc.getElapsedRealtimeNanos()) / 1000000));
                        Tracer.INSTANCE.log("LOCATION", "fuseLoc lng: " + fuseLoc.getLongitude() + " lat:    " + fuseLoc.getLatitude() +
                                " time: " + (int) ((SystemClock.elapsedRealtimeNanos() - fuseLoc.getElapsedRealtimeNanos()) / 1000000), false);
                    }
                }
                AppLog.trace("Locations: gnss: " + gnssLoc + "\n network: " + networkLoc + "\n passive: " + passiveLoc);

                addLocation(gnssLoc, section, LocationProvider.GNSS_PROVIDER);
                addLocation(networkLoc, section, LocationProvider.NETWORK_PROVIDER);
                addLocation(passiveLoc, section, LocationProvider.PASSIVE_PROVIDER);
            } else {
                location.putByte((byte) 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("GNSS error", e);
            location.clear();
            location.putByte((byte) -1);
        } finally {
            section.endSection();
            location.append(section);
            section.release();


            buffer.append(location);
            location.release();
        }
    }


    /**
     * On Android 11 and later, with a location permission and READ_PHONE_STATE, writes one entry
     * per NetworkRegistrationInfo of the current service state. Each entry holds registered,
     * roaming and searching flags, domain and transport type bytes, the access technology as a
     * short, then the cell identity through the encoder. A single 0 byte replaces the identity
     * when there is none or its type is not GSM, WCDMA, LTE or NR. Otherwise the appended section
     * is empty. After an exception the section is cleared, then still ended and appended.
     */
    private void addRegistrationInfo(Context appContext, Callback buffer) {
        Callback section = Callback.obtain().startSection((short) 0);
        Callback layer = Callback.obtain();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (telephonyManager != null) {
                            ServiceState state = telephonyManager.getServiceState();
                            if (state != null) {
                                List<NetworkRegistrationInfo> providedServices = state.getNetworkRegistrationInfoList();
                                if (providedServices != null) {
                                    for (NetworkRegistrationInfo info : providedServices) {
                                        AppLog.debug("NetSdk", "NetworkRegistrationInfo: " + info.toString());
                                        // The same layer buffer is reused for every entry, so it
                                        // is cleared first.
                                        layer.clear();

                                        layer.putByte((byte) (info.isRegistered() ? 1 : 0));
                                        layer.putByte((byte) (info.isRoaming() ? 1 : 0));
                                        layer.putByte((byte) (info.isSearching() ? 1 : 0));
                                        layer.putByte((byte) info.getDomain());
                                        layer.putByte((byte) info.getTransportType());
                                        layer.putShort((short) info.getAccessNetworkTechnology());

                                        if (info.getCellIdentity() == null) {
                                            //write no cell info
                                            layer.putByte((byte) 0);
                                        } else {
                                            CellIdentity cellIdentity = info.getCellIdentity();
                                            if (cellIdentity instanceof CellIdentityGsm) {
                                                cellEncoder.writeGsmCellId(layer,
                                                        (CellIdentityGsm) cellIdentity
                                                );
                                            } else if (cellIdentity instanceof CellIdentityWcdma) {
                                                cellEncoder.writeWcdmaCellId(layer,
                                                        (CellIdentityWcdma) cellIdentity
                                                );
                                            } else if (cellIdentity instanceof CellIdentityLte) {
                                                cellEncoder.writeLteCellId(layer,
                                                        (CellIdentityLte) cellIdentity
                                                );
                                            } else if (cellIdentity instanceof CellIdentityNr) {
                                                cellEncoder.writeNrCellId(layer,
                                                        (CellIdentityNr) cellIdentity
                                                );
                                            } else {
                                                //write no cell info
                                                layer.putByte((byte) 0);
                                            }
                                        }

                                        section.append(layer).endSection();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            layer.release();
            section.clear();
        } finally {
            section.endSection();
            buffer.append(section);
            section.release();
        }
    }

    /**
     * Writes one scan result as a section: 2 for the connected access point or 1 for others, then
     * the level as a short (Short.MAX_VALUE if out of range), hex BSSID, frequency, both centre
     * frequencies, channel width, Wi-Fi standard and two -1 ints. The order matches the
     * connected-point record in addWifiInfo, where the last two ints carry transmit and receive
     * link speeds. A null buffer or result writes nothing.
     */
    private void addWifiScanResult(Callback buffer, String bssidHex, ScanResult info, Boolean connected) {
        if (buffer != null && info != null) {
            buffer.putByte(connected ? (byte) 2 : (byte) 1)
                    .putShort((short) (info.level <= Short.MAX_VALUE && info.level >= Short.MIN_VALUE ? info.level : Short.MAX_VALUE))
                    .putString(bssidHex)
                    .putInt(info.frequency);

            // On Android 11 and later, -128 stays when the reflective check fails. Before Android
            // 11 the standard is always -1.
            byte wifiStandard = -128;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (hasNonNullMethod(info, "getWifiStandard")) {
                    wifiStandard = (byte) info.getWifiStandard();
                }
            } else {
                wifiStandard = (byte) -1;
            }
            buffer
                    .putInt(info.centerFreq0)
                    .putInt(info.centerFreq1)
                    .putByte((byte) info.channelWidth)
                    .putByte(wifiStandard)
                    .putInt(-1)
                    .putInt(-1)
                    .endSection();

            AppLog.debug("NetSdk", "WiFi: active: " + connected +
                    " level " + info.level +
                    " bssid " + bssidHex +
                    " frequency " + info.frequency +
                    " centerFreq0 " + info.centerFreq0 +
                    " centerFreq1 " + info.centerFreq1 +
                    " channelWidth " + info.channelWidth +
                    " wifiStandard " + wifiStandard);
        }
    }

    /**
     * Returns null for a session id that has no record.
     */
    private SessionRecord getDelegate(String sessionId) {
        return delegates.get(sessionId);
    }

    /**
     * Writes the serving cell location, then sections of registered and non-registered cells, then
     * a section of neighbour cells. refreshCells runs first so the tracker's list is current for
     * this offset. Each cell's measurements go into separate measurement buffers that are passed
     * to the open API, playback and call events and then released, so a cell list's measurements
     * are consumed by one call. On failure the buffer is rewound to its start position, dropping
     * any partial output.
     */
    private Callback addCellInfo(
            CellLocation cellLocation,
            List<RegisteredCellInfo> inactiveRegisteredCells,
            Callback buffer,
            long timeOffset
    ) {
        refreshCells(timeOffset);

        int cellStart = buffer.position();
        try {
            Callback section1 = Callback.obtain();
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation;
                // LAC must fit 16 bits. 70000 has bits above 0xFFFF and becomes -1, while 40000
                // fits and is cast to the short -25536, which keeps its bit pattern. PSC is
                // written only when it fits a signed short, otherwise -1.
                section1
                        .putShort((gsmLocation.getLac() & ~0xffff) != 0 ? (short) -1 : (short) gsmLocation.getLac())
                        .putInt(gsmLocation.getCid())
                        .putShort((gsmLocation.getPsc() <= Short.MAX_VALUE && gsmLocation.getPsc() >= Short.MIN_VALUE) ? (short) gsmLocation.getPsc() : (short) -1);
                AppLog.trace("cellLoc lac: " + gsmLocation.getLac() + " cell: " + gsmLocation.getCid());
                Tracer.INSTANCE.log("SEND CELL LOCATION", "cellLoc lac: " + gsmLocation.getLac() + " cell: " + gsmLocation.getCid(), false);
            } else {
                // Non-GSM or null locations get the same three fields as -1 placeholders, so the
                // layout stays fixed.
                section1.putShort((short) -1).putInt(-1).putShort((short) -1);
            }
            AppLog.debug("NetSdk", "getCell " + section1.toString());
            buffer.append(section1);
            section1.release();

            // A null argument means the tracker's current list. A caller-supplied list, as from
            // onCellsChanged, replaces it.
            List<RegisteredCellInfo> inactiveCells = inactiveRegisteredCells == null ? dataHolder.getActiveCells() : inactiveRegisteredCells;

            AppLog.debug("NetSdk", "Amount of registered cells: " + inactiveCells.size());

            Callback registeredCellsLayer = Callback.obtain().startSection((short) 0);
            Callback inactiveCellsLayer = Callback.obtain().startSection((short) 0);

            Callback registeredMeasures = Callback.obtain();
            Callback inactiveMeasures = Callback.obtain();
            Callback cellBuffer = Callback.obtain();

            // Each cell is encoded once into cellBuffer, then copied twice: to its layer, followed
            // by a 0 short, and to the measurement buffer, followed by the cell's own
            // measurements. cellBuffer is cleared for the next cell.
            for (RegisteredCellInfo inactive : inactiveCells) {
                if (inactive.registered) {
                    Tracer.INSTANCE.log("SEND CELL INFO LOCATION", "cellInfoLoc lac: " + inactive.lac + " cell: " + inactive.cid, false);

                    cellEncoder.fillRegisteredCellInfo(cellBuffer, inactive);

                    registeredCellsLayer.append(cellBuffer);
                    registeredMeasures.append(cellBuffer);
                    registeredMeasures.append(inactive.measurements);
                    inactive.measurements.release();
                    registeredCellsLayer.putShort((short) 0);
                    cellBuffer.clear();

                } else {
                    cellEncoder.fillRegisteredCellInfo(cellBuffer, inactive);

                    inactiveCellsLayer.append(cellBuffer);
                    inactiveMeasures.append(cellBuffer);
                    inactiveMeasures.append(inactive.measurements);
                    inactive.measurements.release();
                    inactiveCellsLayer.putShort((short) 0);
                    cellBuffer.clear();
                }
            }

            registeredCellsLayer.endSection();
            inactiveCellsLayer.endSection();

            // Measurements reach the events before the layers are appended and released.
            // addCellInfo releases these buffers right after the three enrich calls.
            enrichApiEvent(registeredMeasures, inactiveMeasures);
            enrichPlaybackEvent(registeredMeasures, inactiveMeasures);
            enrichCallEvent(registeredMeasures, inactiveMeasures);

            buffer.append(registeredCellsLayer);
            buffer.append(inactiveCellsLayer);
            registeredCellsLayer.release();
            inactiveCellsLayer.release();

            registeredMeasures.release();
            inactiveMeasures.release();
            cellBuffer.release();

            Callback layer = Callback.obtain();
            try {
                layer.startSection((short) 0);
                try {
                    int osSdk = Build.VERSION.SDK_INT;
                    // Neighbour cells need coarse location before Android 11 and fine location
                    // from Android 11. Because && binds tighter than ||, these are two separate
                    // cases.
                    if (osSdk < Build.VERSION_CODES.R
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            || osSdk >= Build.VERSION_CODES.R
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        List<CellInfo> cells = telephonyManager != null ? telephonyManager.getAllCellInfo() : null;
                        if (cells != null) {
                            for (CellInfo cell : cells) {
                                // Only non-registered cells are written here, and only while the
                                // app is in the foreground. NR cells also need Android 10 or
                                // later.
                                if (!cell.isRegistered()) {
                                    if (VigoLifecycleObserver.appInForeground) {
                                        if (cell instanceof CellInfoGsm) {
                                            cellEncoder.writeGsmNeighbourCell(layer, (CellInfoGsm) cell, timeOffset);
                                        } else if (cell instanceof CellInfoWcdma) {
                                            cellEncoder.writeWcdmaNeighbourCell(layer, (CellInfoWcdma) cell, timeOffset);
                                        } else if (cell instanceof CellInfoLte) {
                                            cellEncoder.writeLteNeighbourCell(layer, (CellInfoLte) cell, timeOffset);
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoNr) {
                                            cellEncoder.writeNrNeighbourCell(layer, (CellInfoNr) cell, timeOffset);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    layer.endSection();
                } catch (Exception e1) {
                    AppLog.warn("NetSdk", e1.toString());
                    // A failed neighbour scan leaves the layer cleared, so an empty buffer is
                    // appended instead of a partial section.
                    layer.clear();
                }
                buffer.append(layer);
                AppLog.trace("networkInfoParts: " + buffer.toString());
            } catch (Exception e1) {
                AppLog.warn("NetSdk", e1.toString());
            } finally {
                layer.release();
            }
        } catch (Exception e) {
            AppLog.warn("NetSdk", "getCell: " + e.toString());
            buffer.rewind(cellStart);
        }
        return buffer;
    }

    /**
     * Returns accumulated milliseconds from timeBase, adding the current running span when
     * startedAt is neither 0 nor -1. For example, total 5000, startedAt 100000 and elapsedRealtime
     * 103000 give 8000. The running span is narrowed to int before it is added.
     */
    static int getCurrentTimeOffset() {
        int timeOffsetMsec = 0;
        synchronized (timeBase) {
            timeOffsetMsec = timeBase.total;
            if (timeBase.startedAt != 0l && timeBase.startedAt != -1l) {
                timeOffsetMsec += (int) (SystemClock.elapsedRealtime() - timeBase.startedAt);
            }
        }
        return timeOffsetMsec;
    }

    /**
     * Fallback when addCellInfo throws: the -1 location placeholders followed by three zero
     * shorts.
     */
    private Callback addEmptyNetworkInfo(Callback section2) {
        section2.putShort((short) -1).putInt(-1).putShort((short) -1).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        return section2;
    }

    /**
     * Reads an int field declared on the object's runtime class, overriding access checks.
     * getDeclaredField does not find inherited fields. A missing field throws
     * NoSuchFieldException, which callers catch so they keep their defaults.
     */
    private int getIntField(Object someObject, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = someObject.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.getInt(someObject);
    }

    /**
     * Builds the client-info section: platform name and SDK level, device and build display, MD5
     * of ANDROID_ID, screen size bits, app version and build, protocol and config versions,
     * permission mask, modem count, hardware, radio, incremental release, build id, install and
     * update times, screen state and app state. If writing fails, the buffer is cleared and
     * returned empty. A failed package lookup only leaves the defaults.
     */
    private Callback buildClientInfo() {
        Callback result = Callback.obtain();
        result.startSection((short) 1);

        String appVersion = "";
        int appBuild = -1;
        long appFirstInstallTime = -1;
        long appLastUpdateTime = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
            appBuild = pInfo.versionCode;
            appFirstInstallTime = pInfo.firstInstallTime;
            appLastUpdateTime = pInfo.lastUpdateTime;
        } catch (Exception e) {
        }

        // Modem count is only read on Android 11 and later; otherwise 0 is written.
        int maxCards = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && telephonyManager != null) {
            maxCards = telephonyManager.getActiveModemCount();
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int isScreenOn = powerManager.isInteractive() ? 1 : 0;
        String radio = Build.getRadioVersion();
        String release = Build.VERSION.INCREMENTAL;
        String os = Build.ID;
        // App state is 0 in the foreground, 1 when an activity has started but the app is not in
        // the foreground, and 2 otherwise.
        int appState = 2;
        try {
            if (VigoLifecycleObserver.appInForeground) {
                appState = 0;
            } else if (VigoLifecycleObserver.activityStarted) {
                appState = 1;
            }
            // screenLayout & 15 keeps only the size bits of the configuration, for example 2 for a
            // normal-size screen.
            result
                    .putString("Android")
                    .putString(Integer.toString(Build.VERSION.SDK_INT))
                    .putByte((byte) 0)
                    .putString(Build.MANUFACTURER + "/" + Build.MODEL)
                    .putString(Build.DISPLAY)
                    .putString(context != null ? md5Hex(
                            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    ) : "")
                    .putString(context != null ? Integer.toString(
                            context.getResources().getConfiguration().screenLayout & 15
                    ) : "")
                    .putString(appVersion + "/" + appBuild)
                    .putShort(VigoConfig.getProtocolVersion())
                    .putShort(VigoConfig.getConfigVersion())
                    .putInt(context != null ? measurementCache.getGrantedPermissionMask(context) : -1)
                    .putByte((byte) maxCards)
                    .putString(Build.HARDWARE)
                    .putString(radio)
                    .putString(release)
                    .putString(os)
                    .putLong(appFirstInstallTime)
                    .putLong(appLastUpdateTime)
                    .putByte((byte) isScreenOn)
                    .putByte((byte) appState)
                    .endSection()
                    .seal();
        } catch (Exception ignored) {
            result.clear();
        }
        return result;
    }

    //should be constructed upon telephonyManager exists
    private String getNetworkOperatorCode() {
        // Prefers the active data subscription on Android 11 and later, then the default data
        // subscription from Android 7, and falls back to the manager's own operator. Each step
        // skips INVALID_SUBSCRIPTION_ID.
        TelephonyManager cellInfoHolder = telephonyManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int subId = SubscriptionManager.getActiveDataSubscriptionId();
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return telephonyManager.createForSubscriptionId(subId).getNetworkOperator();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return telephonyManager.createForSubscriptionId(subId).getNetworkOperator();
            }
        }
        return cellInfoHolder.getNetworkOperator();
    }

    //should be constructed upon telephonyManager exists
    private String getSimOperatorCode() {
        // Uses the same subscription order as getNetworkOperatorCode, but returns the SIM's
        // operator code instead of the network's.
        TelephonyManager cellInfoHolder = telephonyManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int subId = SubscriptionManager.getActiveDataSubscriptionId();
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return telephonyManager.createForSubscriptionId(subId).getSimOperator();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return telephonyManager.createForSubscriptionId(subId).getSimOperator();
            }
        }
        return cellInfoHolder.getSimOperator();
    }

    /**
     * Fills the Wi-Fi section. When the active network uses Wi-Fi, the connected access point is
     * prepared in layer2. Scan results, sorted by descending level, are written through
     * addWifiScanResult. layer2 is appended only when the scan list is empty, so the connected
     * point appears once: either as a scan entry or as this record. Nothing is written while Wi-Fi
     * is disabled. On failure the section is rewound to its start position.
     */
    private Callback addWifiInfo(Callback section3) {
        int wifiStart = section3.position();
        Callback layer2 = Callback.obtain();
        try {
            String wifiBssid = "";
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Network currentNetwork = connectivityManager.getActiveNetwork();
                    if (currentNetwork != null) {
                        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(currentNetwork);
                        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            WifiInfo info = wifiManager.getConnectionInfo();
                            if (info != null) {
                                String bssid = info.getBSSID();
                                if (bssid != null) {
                                    // Colons are stripped so this BSSID compares equal to the
                                    // stripped scan-result BSSIDs below.
                                    wifiBssid = bssid.replace(":", "");

                                    // calculateSignalLevel maps RSSI to a bucket from 0 to 4. This
                                    // record therefore holds the bucket, while scan entries carry
                                    // the raw level.
                                    short level = (short) WifiManager.calculateSignalLevel(info.getRssi(), 5);
                                    byte standard = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                            ? (byte) info.getWifiStandard() : (byte) -128;
                                    int maxSpeed = info.getTxLinkSpeedMbps();
                                    int rxSpeed = info.getRxLinkSpeedMbps();

                                    layer2.putByte((byte) 2)
                                            .putShort(level <= Short.MAX_VALUE && level >= Short.MIN_VALUE ? level : Short.MAX_VALUE)
                                            .putString(wifiBssid)
                                            .putInt(info.getFrequency())
                                            .putInt(-1)
                                            .putInt(-1)
                                            .putByte((byte) -1)
                                            .putByte(standard)
                                            .putInt(maxSpeed)
                                            .putInt(rxSpeed);
                                }
                            }
                        }
                    }
                } else {
                    // Before Android 10, the connection type comes from NetworkInfo, and link
                    // speeds and standard are written as -1.
                    NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                    if (networkInfo != null && networkInfo.isConnectedOrConnecting()
                            && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiInfo info = wifiManager.getConnectionInfo();
                        if (info != null) {
                            String bssid = info.getBSSID();
                            if (bssid != null) {
                                wifiBssid = bssid.replace(":", "");

                                short level = (short) WifiManager.calculateSignalLevel(info.getRssi(), 5);
                                layer2.putByte((byte) 2)
                                        .putShort(level <= Short.MAX_VALUE && level >= Short.MIN_VALUE ? level : Short.MAX_VALUE)
                                        .putString(wifiBssid)
                                        .putInt(info.getFrequency())
                                        .putInt(-1)
                                        .putInt(-1)
                                        .putByte((byte) -1)
                                        .putByte((byte) -1)
                                        .putInt(-1)
                                        .putInt(-1);
                            }
                        }
                    }
                }

                //check permissions to get scan results
                boolean scanResultsAvailble =
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;

                List<ScanResult> scanResults = new ArrayList<>();
                if (scanResultsAvailble) {
                    scanResults = wifiManager.getScanResults();
                }

                // Strongest first, so the cap below keeps the strongest networks.
                Collections.sort(scanResults, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult o1, ScanResult o2) {
                        return ((Integer) o2.level).compareTo((Integer) o1.level);
                    }
                });
                // The first six written entries are always kept; after that, only entries with a
                // bucket of 3 or more out of 5 are written. Because the list is sorted, once one
                // entry is skipped every later one is as weak. For example, ten results with
                // buckets 4,4,3,3,2,2,2,1,1,0 write the first six and skip the rest. The connected
                // point is always written.
                int itemCount = 0;
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.BSSID != null) {
                        String bssidHex = scanResult.BSSID.replace(":", "");
                        // A valid BSSID is six octets, so twelve hex characters once colons are
                        // removed. Anything else is skipped.
                        if (12 == bssidHex.length()) {
                            boolean contains = bssidHex.equals(wifiBssid);
                            if (contains) {
                                addWifiScanResult(section3, bssidHex, scanResult, true);
                                itemCount += 1;
                            } else {
                                if (itemCount > 5 && WifiManager.calculateSignalLevel(
                                        scanResult.level, 5
                                ) < 3) {
                                    continue;
                                }
                                addWifiScanResult(section3, bssidHex, scanResult, false);
                                itemCount += 1;
                            }
                        }
                    }
                }

                //in case Scan results are not returning we should to add active WiFi point
                if (scanResults.size() == 0) {
                    AppLog.debug("NetSdk", "Add active WiFi point: " + wifiBssid + " Scan result size: " + scanResults.size());
                    section3.append(layer2);
                }
            }
            layer2.release();
            section3.endSection();
        } catch (Exception e) {
            layer2.release();
            section3.rewind(wifiStart);
        }
        return section3;
    }

    private boolean hasDelegates() {
        return delegates.size() > 0;
    }

    /**
     * From Android 10, any numeric IPv4 or IPv6 literal is accepted. Earlier versions accept only
     * a dotted IPv4 address matching Patterns.IP_ADDRESS or a full eight-group IPv6 address, so a
     * compressed form such as "::1" returns false there.
     */
    public static boolean isIpAddress(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return InetAddresses.isNumericAddress(url);
        } else {
            if (Patterns.IP_ADDRESS.matcher(url).matches()) {
                return true;
            }
            String IPV6_PATTERN = "^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$";
            if (url.matches(IPV6_PATTERN)) {
                return true;
            }
        }

        return false;
    }

    static MeasurementTracker getTracker(NetworkMeasurementCollector inside) {
        return inside.measurementTracker;
    }

    /**
     * Returns the lower-case hex MD5 of the UTF-8 bytes, which is 32 characters. Any exception,
     * including one from a null input, gives an empty string. The eid parameter and client info
     * both hash ANDROID_ID with it.
     */
    public static String md5Hex(String data) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(data.getBytes("UTF-8"));
            result = bytesToHex(array);
        } catch (Exception e) {
        }
        return result;
    }

    static boolean isApiEnabled(NetworkMeasurementCollector networkMeasurementCollector) {
        return networkMeasurementCollector.apiEnabled;
    }

    /**
     * On Android 10 and later, writes timeOffset to section2, then a section with one entry per
     * reported cell signal of GSM, WCDMA, LTE or NR type; other types are skipped. If encoding
     * fails, section2 is cleared. In every case its section is ended.
     */
    private Callback addSignalStrengthQ(SignalStrength signalStrength, Callback section2, long timeOffset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Callback layer = Callback.obtain().startSection((short) 0);
            try {
                AppLog.debug("NetSdk", "postQOnSignalStrengthHandle: Add mobile signal with timeOffset: " + timeOffset);
                section2.putInt((int) timeOffset);
                for (CellSignalStrength signal : signalStrength.getCellSignalStrengths()) {
                    if (signal instanceof CellSignalStrengthGsm) {
                        cellEncoder.writeGsmSignal((CellSignalStrengthGsm) signal, layer, true);
                    } else if (signal instanceof CellSignalStrengthWcdma) {
                        cellEncoder.writeWcdmaSignal((CellSignalStrengthWcdma) signal, layer, true);
                    } else if (signal instanceof CellSignalStrengthLte) {
                        cellEncoder.writeLteSignal((CellSignalStrengthLte) signal, layer, true);
                    } else if (signal instanceof CellSignalStrengthNr) {
                        cellEncoder.writeNrSignal((CellSignalStrengthNr) signal, layer, true);
                    }
                }
                section2.append(layer);
            } catch (Exception e) {
                section2.clear();
            } finally {
                section2.endSection();
                layer.release();
            }
        }

        return section2;
    }

    static String getApiServiceId(NetworkMeasurementCollector networkMeasurementCollector) {
        return networkMeasurementCollector.apiServiceId;
    }

    /**
     * Before Android 10, reads signal values by reflection from named private fields of the
     * SignalStrength object, and only when it reports GSM. Each value defaults to Short.MAX_VALUE,
     * and CQI to Byte.MIN_VALUE. The LTE reads share one try block, so a missing field keeps its
     * default and every later field does too.
     */
    private Callback addGsmSignalStrength(SignalStrength signalStrength, Callback buffer, long timeOffset) {
        if (signalStrength.isGsm()) {
            int gsmSignalStrength = Short.MAX_VALUE;
            int lteSignal = Short.MAX_VALUE;
            int lteRsrp = Short.MAX_VALUE;
            int lteRsrq = Short.MAX_VALUE;
            int lteRssnr = Short.MAX_VALUE;
            int lteCqi = Byte.MIN_VALUE;
            try {
                gsmSignalStrength = getIntField(signalStrength, "mGsmSignalStrength");
            } catch (Exception e) {
            }
            try {
                lteSignal = getIntField(signalStrength, "mLteSignalStrength");
                lteRsrp = getIntField(signalStrength, "mLteRsrp");
                lteRsrq = getIntField(signalStrength, "mLteRsrq");
                lteRssnr = getIntField(signalStrength, "mLteRssnr");
                lteCqi = getIntField(signalStrength, "mLteCqi");
            } catch (Exception e) {
            }
            Callback layer = Callback.obtain().startSection((short) 0);
            try {
                buffer.putInt((int) timeOffset);
                // Values strictly inside the short range are kept; others become Short.MAX_VALUE,
                // so 99 stays 99 and Integer.MAX_VALUE becomes 32767. CQI outside the open byte
                // range becomes -1, which means its Byte.MIN_VALUE default is written as -1. The
                // leading 0 byte and the -1 short are fixed fields of this layout.
                layer
                        .putByte((byte) 0)
                        .putShort((short) (gsmSignalStrength < Short.MAX_VALUE && gsmSignalStrength > Short.MIN_VALUE ? gsmSignalStrength : Short.MAX_VALUE))
                        .putShort((short) -1)
                        .putShort((short) (lteSignal < Short.MAX_VALUE && lteSignal > Short.MIN_VALUE ? lteSignal : Short.MAX_VALUE))
                        .putShort((short) (lteRsrp < Short.MAX_VALUE && lteRsrp > Short.MIN_VALUE ? lteRsrp : Short.MAX_VALUE))
                        .putShort((short) (lteRsrq < Short.MAX_VALUE && lteRsrq > Short.MIN_VALUE ? lteRsrq : Short.MAX_VALUE))
                        .putShort((short) (lteRssnr < Short.MAX_VALUE && lteRssnr > Short.MIN_VALUE ? lteRssnr : Short.MAX_VALUE))
                        .putByte((byte) (lteCqi < Byte.MAX_VALUE && lteCqi > Byte.MIN_VALUE ? lteCqi : -1))
                        .endSection();
                AppLog.debug("NetSdk", "preQOnSignalStrengthHandle: Add mobile signal: rss: " + gsmSignalStrength +
                        " letS: " + lteSignal + " lteR: " + lteRsrp + " lteRq: " + lteRsrq + " lteRssnr: " +
                        lteRssnr + " lteCqi: " + lteCqi + "timeoffset" + timeOffset);
                buffer.append(layer);
            } catch (Exception e) {
                buffer.clear();
            } finally {
                buffer.endSection();
                layer.release();
            }
        }
        return buffer;
    }

    static ConcurrentHashMap getDelegates(NetworkMeasurementCollector networkMeasurementCollector) {
        return networkMeasurementCollector.delegates;
    }

    /**
     * Picks the Android 10 encoder or the older reflective one. A null signal or any exception
     * leaves section2 as it was passed in.
     */
    private Callback addSignalStrength(SignalStrength signalStrength, Callback section2, long timeOffset) {
        if (signalStrength == null) {
            return section2;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return addSignalStrengthQ(signalStrength, section2, timeOffset);
            } else {
                return addGsmSignalStrength(signalStrength, section2, timeOffset);
            }
        } catch (Exception ignored) {
        }
        return section2;
    }

    static String getCallServiceId(NetworkMeasurementCollector networkMeasurementCollector) {
        return networkMeasurementCollector.callServiceId;
    }

    /**
     * Serializes every queued API event into section0 and leaves one fresh open event behind. The
     * last open event is closed first. The loop then polls from the head until only the last
     * element remains, swaps that one through replaceLast for a new event seeded from section1,
     * and stops. Each serialized event adds its network info, its counters and a section with
     * per-category-and-host request statistics followed by transport measurements. Events and
     * their buffers are released whether or not serialization succeeded.
     */
    private Callback drainApiEvents(final Callback section0, final Callback section1, final long timeOffset) {
        if (!this.apiEnabled) {
            return section0;
        }

        try {
            synchronized (apiEvents) {
                apiEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject inside) {
                        if (inside != null) {
                            inside.counters.putInt(getTrackedValue());
                            inside.counters.putInt((int) timeOffset);

                            Callback measures = Callback.obtain().startSection((short) 0);
                            Callback section = Callback.obtain().startSection((short) 0);
                            measures.append(inside.registeredMeasurements);
                            section.append(inside.inactiveMeasurements);

                            measures.endSection();
                            section.endSection();

                            inside.networkInfo.append(measures);
                            inside.networkInfo.append(section);

                            inside.networkInfo.append(inside.signals);

                            AppLog.debug("NetSdk", "Close Api Event " + inside);

                            return inside;
                        } else {
                            return null;
                        }
                    }
                });

                // wasEmpty doubles as the loop's stop flag. It starts true for an empty queue and
                // is set once the last event has been replaced.
                boolean wasEmpty = apiEvents.isEmpty();

                while (!wasEmpty) {
                    PooledObject cache = null;

                    if (apiEvents.isLastEvent()) {
                        PooledObject pooled = PooledObject.obtain();
                        pooled.networkInfo = Callback.obtain();
                        pooled.networkInfo.append(section1);
                        pooled.counters = Callback.obtain();

                        pooled.counters.putInt((int) timeOffset);
                        pooled.counters.putLong(TrafficStats.getTotalRxBytes()).putLong(TrafficStats.getUidRxBytes(SdkState.appUid)).
                                putInt(eventCounter.incrementAndGet());
                        pooled.signals = Callback.obtain().startSection((short) 0);
                        pooled.registeredMeasurements = Callback.obtain();
                        pooled.inactiveMeasurements = Callback.obtain();

                        AppLog.debug("NetSdk", "Add Api Event " + pooled);

                        // replaceLast returns the displaced closed event, which is then serialized
                        // like the polled ones.
                        pooled = apiEvents.replaceLast(pooled);

                        cache = pooled;
                        wasEmpty = true;
                    } else {
                        cache = apiEvents.poll();
                    }

                    Callback section = Callback.obtain().startSection((short) 0);
                    try {
                        // Count of statistics entries. Each entry holds category, host (empty when
                        // null), success, error and failed counts, RTT and processing-time sums,
                        // content length, and the error RTT and processing sums.
                        section.putShort((short) cache.apiStats.size());

                        for (Map.Entry<Pair<Byte, String>, PlaybackStats> event : cache.apiStats.entrySet()) {
                            PlaybackStats playbackStats = event.getValue();

                            section.putByte(event.getKey().first);
                            section.putString(event.getKey().second != null ? event.getKey().second : "");
                            section.putInt(playbackStats.successCount);
                            section.putInt(playbackStats.errorCount);
                            section.putInt(playbackStats.failedCount);
                            section.putInt(playbackStats.rttSum);
                            section.putInt(playbackStats.ptSum);
                            section.putLong(playbackStats.contentLength);
                            section.putInt(playbackStats.errorRttSum);
                            section.putInt(playbackStats.errorPtSum);
                        }

                        // Each transport entry carries the category, the host address and message
                        // id bytes from its key, each preceded by a one-byte length, and then the
                        // listener's own buffer.
                        section.putShort((short) cache.transportMeasurements.size());
                        for (Map.Entry event : cache.transportMeasurements.entrySet()) {
                            Measurement measurement = (Measurement) event.getValue();
                            CacheKey key = (CacheKey) event.getKey();
                            section.putByte(key.getCategory());
                            section.putByte((byte) key.getHostAddress().length);
                            section.putBytes(key.getHostAddress(), key.getHostAddress().length);
                            section.putByte((byte) key.getMessageId().length);
                            section.putBytes(key.getMessageId(), key.getMessageId().length);

                            Callback myBuffer = measurement.listener.toCallback();
                            section.append(myBuffer);
                            myBuffer.release();

                            AppLog.debug("NetSdk", "resetApiEvents: category: " + key.getCategory());
                        }
                        section.endSection();

                        AppLog.debug("NetSdk", "\nSection buffer: " + cache.counters.toString());
                        AppLog.debug("NetSdk", "\n\n\nMeasures buffer " + section.toString());

                        section0.append(cache.networkInfo);
                        section0.append(cache.counters);
                        section0.append(section);
                    } catch (Exception e) {
                        AppLog.warnException("NetSdk", "resetApiEvents exception: ", e);
                    } finally {
                        section.release();
                        cache.networkInfo.release();

                        cache.signals.release();
                        cache.registeredMeasurements.release();
                        cache.inactiveMeasurements.release();

                        cache.counters.release();

                        cache.release();
                    }
                }
                // section0 is ended once, after all events.
                section0.endSection();
            }
        } catch (Exception e) {
            AppLog.warnException("NetSdk", "exception: ", e);
            // On failure the queue and section0 are both cleared, so neither stale events nor a
            // partial packet remain.
            apiEvents.clear();
            section0.clear();
        }
        return section0;
    }

    static boolean isPlaybackEnabled(NetworkMeasurementCollector networkMeasurementCollector) {
        return networkMeasurementCollector.playbackEnabled;
    }

    /**
     * Uses the same drain scheme as drainApiEvents, but for the call queue. Each event contributes
     * only its network info and counters; calls have no request statistics or transport
     * measurements. Nothing is written unless a call session record exists.
     */
    private Callback drainCallEvents(final Callback section0, final Callback section1, final long timeOffset) {
        if (!hasDelegates()) {
            return section0;
        }

        try {
            synchronized (callEvents) {
                callEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject inside) {
                        if (inside != null) {

                            Callback section3 = Callback.obtain().startSection((short) 0);
                            Callback section4 = Callback.obtain().startSection((short) 0);

                            section3.append(inside.registeredMeasurements);
                            section4.append(inside.inactiveMeasurements);

                            section3.endSection();
                            section4.endSection();

                            inside.networkInfo.append(section3);
                            inside.networkInfo.append(section4);

                            inside.networkInfo.append(inside.signals);

                            AppLog.debug("NetSdk", "Close Call Event: " + inside);

                            return inside;
                        } else {
                            return null;
                        }
                    }
                });

                boolean wasEmpty = callEvents.isEmpty();

                while (!wasEmpty) {
                    PooledObject pooled = null;

                    if (callEvents.isLastEvent()) {
                        pooled = PooledObject.obtain();
                        pooled.networkInfo = Callback.obtain();
                        pooled.networkInfo.append(section1);
                        pooled.counters = Callback.obtain();
                        pooled.counters.putInt((int) timeOffset);
                        pooled.counters.putLong(TrafficStats.getTotalRxBytes()).putLong(TrafficStats.getUidRxBytes(SdkState.appUid)).
                                putInt(eventCounter.incrementAndGet());
                        pooled.signals = Callback.obtain().startSection((short) 0);
                        pooled.registeredMeasurements = Callback.obtain();
                        pooled.inactiveMeasurements = Callback.obtain();

                        AppLog.debug("NetSdk", "Add Call Event: " + pooled);

                        pooled = callEvents.replaceLast(pooled);

                        wasEmpty = true;
                    } else {
                        pooled = callEvents.poll();
                    }

                    try {
                        section0.append(pooled.networkInfo);
                        section0.append(pooled.counters);
                    } catch (Exception ex) {
                    } finally {
                        pooled.networkInfo.release();

                        pooled.signals.release();

                        pooled.registeredMeasurements.release();
                        pooled.inactiveMeasurements.release();

                        pooled.counters.release();
                        pooled.release();
                    }
                }
                section0.endSection();
            }
        } catch (Exception e) {
            AppLog.warnException("NetSdk", "exception: ", e);
            callEvents.clear();
            section0.clear();
        }

        return section0;
    }

    static void createApiEventAt(NetworkMeasurementCollector networkMeasurementCollector,
                                 Callback buffer,
                                 long timeOffset) {
        networkMeasurementCollector.createApiEvent(buffer, timeOffset);
    }

    /**
     * Drains a session's own playback queue, passed in by the caller, with the same close, poll
     * and replace scheme as the API queue. Each event is followed by a section that starts with a
     * zero statistics count, then lists the transport measurements. section0's section is ended
     * after each event. The replacement event's counters also carry getCurrentTimeOffset, like
     * events from createPlaybackEvent.
     */
    private Callback drainPlaybackEvents(final Callback section0,
                                         final EventQueue<PooledObject> playbackEvents,
                                         final Callback section1,
                                         final long timeOffset) {

        if (!playbackEnabled) {
            return section0;
        }

        try {
            synchronized (playbackEvents) {
                playbackEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject pooled) {
                        if (pooled != null) {
                            AppLog.debug("NetSdk", "Close to event: " + pooled);
                            Callback section = Callback.obtain().startSection((short) 0);

                            Callback section2 = Callback.obtain().startSection((short) 0);

                            section.append(pooled.registeredMeasurements);
                            section2.append(pooled.inactiveMeasurements);

                            section.endSection();
                            section2.endSection();

                            pooled.networkInfo.append(section);
                            pooled.networkInfo.append(section2);

                            pooled.networkInfo.append(pooled.signals);

                            section.release();
                            section2.release();

                            return pooled;
                        }

                        return null;
                    }
                });

                boolean wasEmpty = playbackEvents.isEmpty();

                while (!wasEmpty) {
                    PooledObject apiStats = null;

                    if (playbackEvents.isLastEvent()) {
                        apiStats = PooledObject.obtain();
                        apiStats.networkInfo = Callback.obtain();
                        apiStats.networkInfo.append(section1);
                        apiStats.counters = Callback.obtain();
                        apiStats.counters.putInt((int) timeOffset).putLong(TrafficStats.getTotalRxBytes()).
                                putLong(TrafficStats.getUidRxBytes(SdkState.appUid)).
                                putInt(eventCounter.incrementAndGet());
                        apiStats.signals = Callback.obtain().startSection((short) 0);
                        apiStats.registeredMeasurements = Callback.obtain();
                        apiStats.inactiveMeasurements = Callback.obtain();

                        apiStats.counters.putInt(getCurrentTimeOffset());

                        AppLog.debug("NetSdk", "Add Playback event: " + apiStats);
                        apiStats = playbackEvents.replaceLast(apiStats);

                        wasEmpty = true;
                    } else {
                        apiStats = playbackEvents.poll();
                    }

                    Callback section2 = Callback.obtain().startSection((short) 0);
                    try {
                        // The zero count fills the slot where API events list their request
                        // statistics, so both packet kinds share one layout.
                        section2.putShort((short) 0);
                        section2.putShort((short) apiStats.transportMeasurements.size());

                        for (Map.Entry event : apiStats.transportMeasurements.entrySet()) {
                            Measurement measurement = (Measurement) event.getValue();
                            CacheKey key = (CacheKey) event.getKey();
                            section2.putByte(key.getCategory());
                            section2.putByte((byte) key.getHostAddress().length);
                            section2.putBytes(key.getHostAddress(), key.getHostAddress().length);
                            section2.putByte((byte) key.getMessageId().length);
                            section2.putBytes(key.getMessageId(), key.getMessageId().length);

                            Callback myBuffer = measurement.listener.toCallback();
                            section2.append(myBuffer);
                            myBuffer.release();

                            AppLog.debug("NetSdk", "resetPlaybackEvents: category: " + key.getCategory());
                        }
                        section2.endSection();

                        section0.append(apiStats.networkInfo);
                        section0.append(apiStats.counters);
                        section0.append(section2);
                    } catch (Exception e) {
                        AppLog.warnException("NetSdk", "resetPlaybackEvents: Exception", e);
                    } finally {
                        apiStats.networkInfo.release();

                        apiStats.signals.release();
                        apiStats.registeredMeasurements.release();
                        apiStats.inactiveMeasurements.release();

                        apiStats.counters.release();

                        section2.release();
                        apiStats.release();
                    }

                    section0.endSection();
                }
            }
        } catch (Exception e) {
            AppLog.warnException("NetSdk", "resetPlaybackEvents: exception", e);
            playbackEvents.clear();
            section0.clear();
        }
        return section0;
    }

    static void createCallEventAt(NetworkMeasurementCollector networkMeasurementCollector,
                                  Callback buffer,
                                  long timeOffset) {
        networkMeasurementCollector.createCallEvent(buffer, timeOffset);
    }

    static void createPlaybackEventAt(NetworkMeasurementCollector networkMeasurementCollector,
                                      Callback buffer,
                                      long timeOffset) {
        networkMeasurementCollector.createPlaybackEvent(buffer, timeOffset);
    }

    static boolean hasDelegatesOf(NetworkMeasurementCollector networkMeasurementCollector) {
        return networkMeasurementCollector.hasDelegates();
    }

    static Callback buildNetworkInfoFor(NetworkMeasurementCollector networkMeasurementCollector,
                                        Callback buffer,
                                        CellLocation location,
                                        long timeOffset) {
        return networkMeasurementCollector.buildNetworkInfo(buffer, location,
                timeOffset);
    }

    /**
     * Takes a snapshot without an explicit cell list, so addCellInfo reads the tracker's list.
     */
    private Callback buildNetworkInfo(Callback buffer, CellLocation location, long timeOffset) {
        return buildNetworkInfoWithCells(buffer, location, null, timeOffset);
    }


    /**
     * Writes a full network snapshot in a fixed order: connection type and subtype, telephony
     * network type, network operator, roaming, data state, carrier aggregation flag, SIM operator,
     * active subscriptions, cells, signal strength, Wi-Fi, battery, location, carrier bandwidths,
     * registration info and two recorder flags. Each part writes placeholders or an empty section
     * on failure. Any exception escaping the parts clears the buffer.
     */
    @SuppressLint("MissingPermission")
    private Callback buildNetworkInfoWithCells(
            Callback buffer,
            CellLocation cellLocation,
            List<RegisteredCellInfo> inactiveRegisteredCells,
            long timeOffset
    ) {
        try {
            int type = -1;
            int subtype = -1;
            if (connectivityManager != null) {
                // getActiveNetworkInfo may throw. The catch then derives only the type from the
                // active network's transports and leaves the subtype at -1.
                try {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        type = networkInfo.getType();
                        subtype = networkInfo.getSubtype();
                        AppLog.debug("NetSdk", "Connection Network type: " + type + " networkSubtype: " + subtype);
                    }
                } catch (Exception ignored) {
                    // fall back to the transport of the active network
                    try {
                        Network network = connectivityManager.getActiveNetwork();
                        if (network != null) {
                            NetworkCapabilities nc =
                                    connectivityManager.getNetworkCapabilities(network);
                            if (nc != null) {
                                // Transports are checked in this order, so a network that reports
                                // both cellular and VPN transports is typed as mobile.
                                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    type = ConnectivityManager.TYPE_MOBILE;
                                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    type = ConnectivityManager.TYPE_WIFI;
                                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                                    type = ConnectivityManager.TYPE_BLUETOOTH;
                                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                    type = ConnectivityManager.TYPE_ETHERNET;
                                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                    type = ConnectivityManager.TYPE_VPN;
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.warnException("NetSdk", "Exception: ", e);
                    }
                }
            }
            // Type and subtype outside the short range are written as -1.
            buffer
                    .putShort(type <= Short.MAX_VALUE && type >= Short.MIN_VALUE ? (short) type : (short) -1)
                    .putShort(subtype <= Short.MAX_VALUE && subtype >= Short.MIN_VALUE ? (short) subtype : (short) -1);

            if (telephonyManager == null) {
                AppLog.debug("NetSdk", "Telephony Network type null: ");
                //write as is -1
                buffer
                        .putShort((short) -1)
                        .putString("")
                        .putByte((byte) -1)
                        .putByte((byte) -1)
                        .putByte((byte) -1)
                        .putString("");
            } else {
                try {
                    // From Android 10, the data network type needs READ_PHONE_STATE or
                    // READ_BASIC_PHONE_STATE. Older levels call getNetworkType without a
                    // permission check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                                PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_BASIC_PHONE_STATE) ==
                                PackageManager.PERMISSION_GRANTED) {

                            AppLog.debug("NetSdk",
                                    "Telephony Network type: " + telephonyManager.getDataNetworkType());
                            buffer.putShort(telephonyManager.getDataNetworkType() > Short.MAX_VALUE ||
                                    telephonyManager.getDataNetworkType() < Short.MIN_VALUE ? (short) -1 :
                                    (short) telephonyManager.getDataNetworkType());
                        } else {
                            AppLog.debug("NetSdk", "Telephony Network type: No ");
                            buffer.putShort((short) -1);
                        }
                    } else {
                        AppLog.debug("NetSdk", "Telephony Network type: " + telephonyManager.getNetworkType());
                        buffer.putShort(telephonyManager.getNetworkType() > Short.MAX_VALUE ||
                                telephonyManager.getNetworkType() < Short.MIN_VALUE ? (short) -1 :
                                (short) telephonyManager.getNetworkType());
                    }
                } catch (Exception e1) {
                    AppLog.debug("NetSdk", "Telephony Network type Exception: ");
                    buffer.putShort((short) -1);
                }

                try {
                    Tracer.INSTANCE.log("OPERATOR", "sim: " + getSimOperatorCode() + " network: " + getNetworkOperatorCode(), false);
                    // Data states above Byte.MAX_VALUE are written as -1.
                    buffer
                            .putString(getNetworkOperatorCode())
                            .putBoolean(telephonyManager.isNetworkRoaming())
                            .putByte((byte) (telephonyManager.getDataState() > Byte.MAX_VALUE ? -1 : telephonyManager.getDataState()))
                            .putByte(carrierAggregationFlag)
                            .putString(getSimOperatorCode());
                } catch (Exception exc) {
                    AppLog.debug("NetSdk", "updateNetworkInformation: caught exception: " + exc);
                    buffer
                            .putShort((short) -1)
                            .putString("")
                            .putByte((byte) -1)
                            .putByte((byte) -1)
                            .putByte((byte) -1)
                            .putString("");
                }
            }

            Callback subscriptionLayer = Callback.obtain();
            try {
                subscriptionLayer.startSection((short) 0);
                // Each active subscription adds its MCC and MNC as shorts. Without
                // READ_PHONE_STATE nothing is added to the started section. A null list or a
                // failure clears the layer before it is appended.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    try {
                        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        if (sm != null && sm.getActiveSubscriptionInfoList() != null) {
                            for (SubscriptionInfo info : sm.getActiveSubscriptionInfoList()) {
                                int mcc = 0;
                                int mnc = 0;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    mcc = info.getMcc();
                                    mnc = info.getMnc();
                                } else {
                                    try {
                                        // From Android 10, MCC and MNC arrive as strings: "123"
                                        // parses to 123. A null string gives 0 for that value, and
                                        // a non-numeric one resets both to 0.
                                        mcc = info.getMccString() != null ? Integer.parseInt(info.getMccString()) : 0;
                                        mnc = info.getMncString() != null ? Integer.parseInt(info.getMncString()) : 0;
                                    } catch (NumberFormatException ex) {
                                        mcc = 0;
                                        mnc = 0;
                                    }
                                }
                                AppLog.debug("NetSdk", "Get info mcc: " + mcc + " mnc: " + mnc);
                                subscriptionLayer.putShort((short) mcc);
                                subscriptionLayer.putShort((short) mnc);
                            }

                            subscriptionLayer.endSection();
                        } else {
                            subscriptionLayer.clear();
                        }
                    } catch (Exception e) {
                        subscriptionLayer.clear();
                    }
                }

                buffer.append(subscriptionLayer);
            } catch (Exception e) {
            } finally {
                subscriptionLayer.release();
            }

            // With no location from the caller, the current one is read when allowed: coarse
            // location is needed before Android 11, fine location from Android 11.
            if (cellLocation == null) {
                CellLocation tmp = null;
                try {
                    int osSdk = Build.VERSION.SDK_INT;
                    if (osSdk < Build.VERSION_CODES.R &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                        tmp = telephonyManager != null ? telephonyManager.getCellLocation() : null;

                    } else if (osSdk >= Build.VERSION_CODES.R &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                        tmp = telephonyManager != null ? telephonyManager.getCellLocation() : null;
                    }
                    cellLocation = tmp;
                } catch (Exception exc) {

                }
            }

            // If addCellInfo throws past its own handler, placeholders keep the layout intact.
            try {
                buffer = addCellInfo(cellLocation, inactiveRegisteredCells, buffer, timeOffset);
            } catch (Exception ex) {
                buffer = addEmptyNetworkInfo(buffer);
            }

            // Signal strength is read from the manager only from Android 9. Before that, the
            // section stays empty.
            Callback layer = Callback.obtain().startSection((short) 0);
            try {
                if (telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SignalStrength signalStrength = telephonyManager.getSignalStrength();
                    if (signalStrength != null) {
                        layer = addSignalStrength(signalStrength, layer, timeOffset);
                    }
                }

            } catch (Exception e) {
                layer.clear();
            } finally {
                layer.endSection();
                buffer.append(layer);
                layer.release();
            }


            layer = Callback.obtain().startSection((short) 0);
            try {
                boolean locationStateGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        ||
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                                == PackageManager.PERMISSION_GRANTED;

                // By default Wi-Fi needs any one of coarse location, fine location or Wi-Fi state.
                // On Android 9, or on Android 10 for apps targeting below 10, it needs coarse or
                // fine plus Wi-Fi state. On Android 10 and later for apps targeting 10 or above,
                // it needs fine plus Wi-Fi state. Because && binds tighter than ||, the Android 9
                // test stands alone.
                boolean scanResultsAvailble = locationStateGranted;
                int appTargetSdkVersion = SdkState.appContext.getApplicationInfo().targetSdkVersion;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && appTargetSdkVersion < Build.VERSION_CODES.Q) {
                    scanResultsAvailble = (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && appTargetSdkVersion >= Build.VERSION_CODES.Q) {
                    scanResultsAvailble = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
                }

                if (scanResultsAvailble) {
                    layer = addWifiInfo(layer);
                }
                buffer.append(layer);
            } catch (Exception e) {

            } finally {
                layer.release();
            }

            addBatteryInfo(context, buffer);
            addLocationInfo(context, buffer);

            // Writes each known carrier bandwidth as an int, so two bandwidths give two ints. With
            // none known, the section is empty.
            Callback bandwidthLayer = Callback.obtain().startSection((short) 0);
            try {
                if (carrierBandwidths != null) {
                    for (int i = 0; i < carrierBandwidths.length; i++) {
                        AppLog.debug("NetSdk", "carrierAggregatedBandwidth: " + i + " " + carrierBandwidths[i]);
                        bandwidthLayer.putInt(carrierBandwidths[i]);
                    }
                } else {
                    bandwidthLayer.clear();
                }
                bandwidthLayer.endSection();
                buffer.append(bandwidthLayer);
            } catch (Exception e) {
                bandwidthLayer.clear();
                buffer.append(bandwidthLayer);
            } finally {
                bandwidthLayer.release();
            }

            addRegistrationInfo(context, buffer);

            // Two flags: whether the cell signal recorder is enabled for this context, and whether
            // it is currently active.
            buffer.putByte(CellSignalRecorder.INSTANCE.isEnabled(context) ? (byte) 1 : (byte) 0);
            buffer.putByte(CellSignalRecorder.INSTANCE.isActive() ? (byte) 1 : (byte) 0);
            return buffer;
        } catch (Exception outer) {
            buffer.clear();
        }
        return buffer;
    }

    /**
     * Appends one fix as a section: latitude and longitude as raw double bits, provider code, fix
     * age in milliseconds, then accuracy, altitude and speed scaled by 1000 and bearing values
     * scaled by 3600. Accuracy, altitude and speed below 0.001 become Integer.MIN_VALUE, so
     * accuracy 12.3456 m gives 12346 and 0 gives MIN_VALUE. The extra accuracy fields need Android
     * 8 and mean-sea-level values need Android 14; otherwise they are -1. A null location writes
     * nothing.
     */
    private void addLocation(Location location, Callback locationLayer, LocationProvider provider) {
        if (location != null) {
            int osSdk = Build.VERSION.SDK_INT;

            // doubleToLongBits keeps full double precision; longBitsToDouble restores the exact
            // value.
            long latitude = Double.doubleToLongBits(location.getLatitude());
            long longitude = Double.doubleToLongBits(location.getLongitude());
            // Fix age is the elapsed-realtime nanoseconds now minus the fix's, divided by 10^6.
            // For example, 2,500,000,000 ns apart gives 2500 ms.
            int elapsedTime =
                    (int) ((SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000);

            AppLog.debug("NetSdk", provider.name() + " elapsedTime = " + elapsedTime + " " + location.toString());

            int bearingAccuracyDegrees = -1;
            int speedAccuracyMetersPerSecond = -1;
            int verticalAccuracyMeters = -1;
            if (osSdk >= Build.VERSION_CODES.O) {
                // Degrees times 3600 gives arcseconds, so 1.5 degrees is written as 5400.
                bearingAccuracyDegrees = Math.round(location.getBearingAccuracyDegrees() * 3600);
                speedAccuracyMetersPerSecond = Math.round(location.getSpeedAccuracyMetersPerSecond() * 1000);
                verticalAccuracyMeters = Math.round(location.getVerticalAccuracyMeters() * 1000);
            }

            int mslAltitudeMm = -1;
            if (osSdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    mslAltitudeMm = (int) Math.round(location.getMslAltitudeMeters() * 1000);
                } catch (Exception ex) {
                }
            }

            int mslAltitudeAccuracyMm = -1;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    mslAltitudeAccuracyMm = (int) Math.round(location.getMslAltitudeAccuracyMeters() * 1000);
                }
            } catch (Exception ex) {
            }

            locationLayer.putLong(latitude).putLong(longitude)
                    .putByte((byte) provider.code)
                    .putInt(elapsedTime) //ttf - time to fix
                    .putInt(location.getAccuracy() < 0.001 ? Integer.MIN_VALUE : Math.round(location.getAccuracy() * 1000))
                    .putInt(location.getAltitude() < 0.001 ? Integer.MIN_VALUE : (int) Math.round(location.getAltitude() * 1000))
                    .putInt(location.getSpeed() < 0.001 ? Integer.MIN_VALUE : Math.round(location.getSpeed() * 1000))
                    .putInt(Math.round(location.getBearing() * 3600))
                    .putInt(bearingAccuracyDegrees)
                    .putInt(speedAccuracyMetersPerSecond)
                    .putInt(verticalAccuracyMeters)
                    .putInt(mslAltitudeMm)
                    .putInt(mslAltitudeAccuracyMm)
                    .endSection();
        }
    }

    /**
     * Starts a background task that loops until it is cancelled. Each pass creates the shared
     * analytics dispatcher if it is missing, fetches the balancer config for the given service id,
     * parses the UTF-8 body into CdnConfig, and sleeps for the configured timeout. A null body or
     * bad JSON is only logged, and the loop continues with the previous config. The task is stored
     * in SdkState.cdnTask.
     */
    public static void startCdnPolling(final String callServiceId) {
        //START AsyncTask

        SdkState.cdnTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                while (!isCancelled()) {
                    if (SdkState.analytics == null) {
                        SdkState.analytics = new ThreadDispatcher(ThreadPolicy.DEFAULT, new ExecutorConfig());
                    }

                    HttpResponse cdnResult = SdkState.analytics.client.get(VigoConfig.getApiUrl() + "/1/balancer?svcid=" + callServiceId,
                            Collections.EMPTY_MAP);
                    try {
                        CdnConfig.parse(new String(cdnResult.getBody(), java.nio.charset.StandardCharsets.UTF_8));
                    } catch (JSONException | NullPointerException e) {
                        AppLog.warnException("NetSdk", "CDN parsing exception: ", e);
                    }
                    try {
                        CdnConfig config = CdnConfig.instance;
                        // An interrupt only cuts the sleep short. The loop then checks
                        // isCancelled, so cancel(true) ends it, while a bare interrupt just starts
                        // the next fetch early.
                        Thread.sleep(config.timeoutMillis);
                    } catch (InterruptedException e) {
                        //Execute code in case thread is interrupted
                        Log.d("NetSdk", "doInBackground: Interrupted exception");
                    }
                }
                return null;
            }

        };

        SdkState.cdnTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //END AsyncTask
    }

    /**
     * Calls a no-argument method declared on the object's runtime class via reflection and reports
     * whether it returned non-null. Primitive results are boxed, so an int getter that runs
     * returns true. A method only inherited from a superclass, or any exception, gives false after
     * a log line.
     */
    public static boolean hasNonNullMethod(Object obj, String methodName) {
        try {
            Method method = obj.getClass().getDeclaredMethod(methodName);
            method.setAccessible(true);
            Object result = method.invoke(obj);

            if (result != null) {
                return true;
            }
        } catch (Exception e) {
            AppLog.warn("NetSdk", e.toString());
        }
        return false;
    }

    /**
     * Starts an API session. It validates and stores the custom fields and service id, turns API
     * collection on, creates a new session id and header, resets the tracker, opens the first API
     * event from a snapshot, and starts transport tests. The map may hold at most
     * SdkState.updateIntervalSeconds entries, and each key and value at most
     * SdkState.percentThreshold characters. Violations throw IllegalArgumentException before any
     * state changes; later failures are swallowed.
     */
    public void start3(final String serviceId, boolean inplayback,
                       Map<String, String> customFields) {
        if (customFields != null) {
            if (customFields.size() > SdkState.updateIntervalSeconds) {
                throw new IllegalArgumentException("Too big custom fields map");
            }

            for (Map.Entry<String, String> entry : customFields.entrySet()) {
                if (entry.getKey().length() > SdkState.percentThreshold) {
                    throw new IllegalArgumentException("Too long key: " + entry.getKey());
                }

                if (entry.getValue().length() > SdkState.percentThreshold) {
                    throw new IllegalArgumentException("Too long value: " + entry.getValue());
                }
            }
        }

        apiCustomFields = customFields;
        apiServiceId = serviceId;
        Callback info;
        try {
            apiEnabled = true;
            sessionId = UUID.randomUUID().toString();
            resetTracker();
            try {
                // Session header: the id, wall-clock milliseconds, and the zone offset in minutes,
                // so an offset of 10,800,000 ms becomes 180.
                sessionBuffer.startSection((short) 0x07);
                sessionBuffer
                        .putString(sessionId)
                        .putLong(System.currentTimeMillis())
                        .putShort((short) (Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 60000))
                        .endSection().seal();
            } catch (Exception exc) {
                sessionBuffer.clear();
            }

            info = Callback.obtain();
        } catch (Exception exc) {
            return;
        }

        try {
            try {
                long timeOffset = SystemClock.elapsedRealtime();
                info.clear();
                info = buildNetworkInfo(info, null, timeOffset);
                createApiEvent(info, timeOffset);
                // With tests enabled, a playback or background start uses the config flow for the
                // current foreground state, and a foreground start uses the foreground flow. With
                // tests disabled, only a background start with a started activity, or a playback
                // start, launches tests. Because && binds tighter than ||, inplayback alone is
                // enough.
                if (!sendTestsDisabled) {
                    if (inplayback) {
                        TransportTestExecutor.INSTANCE.start(context, TransportTestConfigsRepository.INSTANCE.getApiConfigFlow(!VigoLifecycleObserver.appInForeground));
                    } else if (!VigoLifecycleObserver.appInForeground && VigoLifecycleObserver.activityStarted) {
                        AppLog.debug("NetSdk", "Start transport test in minimized mode");
                        TransportTestExecutor.INSTANCE.start(context, TransportTestConfigsRepository.INSTANCE.getApiConfigFlow(!VigoLifecycleObserver.appInForeground));
                    } else {
                        AppLog.debug("NetSdk", "Start transport test in foreground mode");
                        TransportTestExecutor.INSTANCE.start(context, TransportTestConfigsRepository.INSTANCE.getApiConfigFlow(false));
                    }
                } else if (!VigoLifecycleObserver.appInForeground && VigoLifecycleObserver.activityStarted || inplayback) {
                    AppLog.debug("NetSdk", "Partner Transport Test Branch");
                    TransportTestExecutor.INSTANCE.start(context, TransportTestConfigsRepository.INSTANCE.getApiConfigFlow(!VigoLifecycleObserver.appInForeground));
                }
            } finally {
                info.release();
            }
        } catch (Exception exc) {
        }
    }


    public void clearState() {
    }

    public void enablePlayback() {
        try {
            playbackEnabled = true;
        } catch (Exception exc) {
        }
    }

    /**
     * Appends the given registered and inactive measurements to the open API event. Null arguments
     * are skipped, and nothing happens while the queue is empty.
     */
    public void enrichApiEvent(final Callback measured, final Callback inactive) {
        if (!this.apiEnabled) {
            return;
        }

        try {
            synchronized (apiEvents) {
                apiEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject inside) {
                        if (inside != null) {
                            if (measured != null) {
                                inside.registeredMeasurements.append(measured);
                            }

                            if (inactive != null) {
                                inside.inactiveMeasurements.append(inactive);
                            }

                            AppLog.debug("NetSdk", "Enrich API Event by registered/inactive measurements");

                            return inside;
                        } else {
                            return null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLog.error("NetSdk", "Exception: ", e);
        }
    }

    /**
     * Call-queue counterpart of enrichApiEvent, active only while a call session record exists.
     */
    public void enrichCallEvent(final Callback measured, final Callback inactive) {
        if (!hasDelegates()) {
            return;
        }

        try {
            synchronized (callEvents) {
                callEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject inside) {
                        if (inside != null) {
                            if (measured != null) {
                                inside.registeredMeasurements.append(measured);
                            }

                            if (inactive != null) {
                                inside.inactiveMeasurements.append(inactive);
                            }

                            AppLog.debug("NetSdk", "Enrich Call Event by registered/inactive measurements");

                            return inside;
                        } else {
                            return null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLog.error("NetSdk", "Exception: ", e);
        }
    }

    /**
     * Builds the API report packet and adds it, with the session parameters, to ub. The packet
     * holds, in order: optional custom fields, client info, an optional feedback marker, the
     * network snapshot wrapped with three zero shorts, the session header, an event-index section,
     * and the drained API events. When the queue is empty, the snapshot opens the first event
     * instead. After a late failure the partly built ub is returned and the API queue is cleared;
     * an early failure returns null.
     */
    public Uri.Builder appendApiParams(String playbackServiceId,
                                       Uri.Builder ub,
                                       long timeOffset) {
        try {
            if (SdkState.bitrateSelector != null) {
                AppLog.debug("NetSdk",
                        "***Prepare message for " +
                                (SdkState.bitrateSelector.getContentType(playbackServiceId) == ContentType.GAMING ?
                                        "Gaming***" : "Api***") +
                                " with timeOffset: " + timeOffset);
            }

            Callback section0 = Callback.obtain();
            if (apiCustomFields != null) {
                Callback customFields = Callback.obtain();
                try {
                    customFields.startSection((short) 10);
                    for (Map.Entry<String, String> entry : apiCustomFields.entrySet()) {
                        customFields.putString(entry.getKey());
                        customFields.putString(entry.getValue());
                    }
                    // Custom fields are written as alternating key and value strings, in map
                    // iteration order.
                    customFields.endSection().seal();

                    section0.append(customFields);
                } catch (Exception exc) {
                    section0.clear();
                } finally {
                    customFields.release();
                }
            }
            try {
                Callback section1 = Callback.obtain();
                Callback section2 = Callback.obtain();
                section1.clear();

                try {
                    Callback section3 = Callback.obtain();
                    try {
                        section3.startSection((short) 6);

                        Callback clientInfo = buildClientInfo();
                        section0.append(clientInfo);

                        AppLog.trace("clientInfo buffer: " + clientInfo);

                        clientInfo.release();


                        // The feedback marker is added only when the active session reports
                        // feedback as available.
                        if (VigoSession.activeSession != null && VigoSession.activeSession.isFeedbackAvailable()) {
                            AppLog.debug("NetSdk", "fillApiUrlParams: feedback is ready, adding...");
                            Callback perceptionInfo = Callback.obtain();
                            perceptionInfo.startSection((short) 12);
                            perceptionInfo
                                    .putByte((byte) 1)
                                    .endSection();
                            perceptionInfo.seal();
                            section0.append(perceptionInfo);

                            AppLog.trace("perceptionBuffer buffer: " + perceptionInfo);

                            perceptionInfo.release();
                        }

                        AppLog.debug("NetSdk", "Get network information with timeOffset: " + timeOffset);
                        Callback info = buildNetworkInfo(section1, null, timeOffset);

                        section2.startSection((short) 5);
                        section2.append(info);
                        section2
                                .putShort((short) 0)
                                .putShort((short) 0)
                                .putShort((short) 0)
                                .endSection().seal();

                        section0.append(section2);

                        AppLog.trace("networkInfo buffer: " + section2);

                        synchronized (sessionBuffer) {
                            section0.append(sessionBuffer);

                            Callback section3a = Callback.obtain();
                            section3a.startSection((short) 11);
                            // The index increases by one per packet, starting at 1 for the first
                            // packet this collector builds. The offset is narrowed to int.
                            section3a
                                    .putByte((byte) 0)
                                    .putInt(++apiEventIndex)
                                    .putInt((int) timeOffset)
                                    .endSection().seal();
                            section0.append(section3a);

                            AppLog.trace("apiEvent buffer: " + section3a);

                            section3a.release();
                        }

                        // The first packet after a session starts with an empty queue only opens
                        // an event, so events are drained from later packets on.
                        if (apiEvents.isEmpty()) {
                            createApiEvent(info, timeOffset);
                        } else {
                            synchronized (apiEvents) {
                                Callback events = drainApiEvents(section3, info, timeOffset);

                                if (events != null) {
                                    events.seal();
                                    section0.append(events);
                                } else {
                                    section3.release();
                                    section2.release();
                                    section1.release();
                                    section0.release();
                                    return null;
                                }
                            }
                        }

                    } catch (Exception exc) {
                        section0.clear();
                    } finally {
                        section3.release();
                    }
                } catch (Exception exc) {
                } finally {
                    section2.release();
                    section1.release();
                }

                // Query parameters are the service id, the user id, the session id when set, the
                // MD5 of ANDROID_ID, v fixed at 14, and the packet. The packet is Base64 encoded
                // URL-safe without padding or line breaks, under "game" or "api".
                ub = ub.appendQueryParameter("svcid", playbackServiceId)
                        .appendQueryParameter("cid", SdkState.placeholderUserId);
                if (sessionId != null && !sessionId.isEmpty()) {
                    ub = ub.appendQueryParameter("sid", sessionId);
                }

                ub = ub.appendQueryParameter("eid", context != null ?
                                md5Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)) : "")
                        .appendQueryParameter("v", Integer.toString(14));


                SessionRegistry selector = SdkState.bitrateSelector;
                String category = selector != null
                        && selector.getContentType(playbackServiceId) == ContentType.GAMING ?
                        "game" : "api";

                AppLog.trace("Full buffer: ");
                Tracer.INSTANCE.dump(section0.toString());

                ub = ub.appendQueryParameter(category,
                        Base64.encodeToString(section0.toByteArray(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
                return ub;
            } catch (Exception e) {
                apiEvents.clear();
                return ub;
            } finally {
                section0.release();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the call report for one session id: optional call custom fields, client info, the
     * wrapped network snapshot, that record's session and queue packets while any record exists,
     * and the drained call events when the call queue is not empty. The method is synchronized on
     * the collector, so call reports from different callbacks run one at a time. A failure while
     * filling the packet clears it, but the URL still gets every parameter.
     */
    public synchronized Uri.Builder appendCallParams(String callServiceId,
                                                     Uri.Builder ub,
                                                     String sessionId,
                                                     long timeOffset) {
        AppLog.debug("NetSdk", "***Prepare message for Call*** with timeOffset: " + timeOffset);

        SessionRecord delegate = getDelegate(sessionId);

        try {
            Callback section0 = Callback.obtain();
            try {
                if (callCustomFields != null) {
                    Callback customFields = Callback.obtain();
                    try {
                        customFields.startSection((short) 10);
                        for (Map.Entry<String, String> entry : callCustomFields.entrySet()) {
                            customFields.putString(entry.getKey());
                            customFields.putString(entry.getValue());
                        }
                        customFields.endSection().seal();

                        section0.append(customFields);
                    } catch (Exception exc) {
                        section0.clear();
                    } finally {
                        customFields.release();
                    }
                }

                Callback section1 = Callback.obtain();
                Callback section2 = Callback.obtain();
                try {
                    Callback section3 = Callback.obtain();
                    try {
                        section3.startSection((short) 6);
                        Callback clientInfo = buildClientInfo();
                        section0.append(clientInfo);
                        clientInfo.release();

                        AppLog.debug("NetSdk", "Get network information with timeOffset: " + timeOffset);
                        Callback section4 = buildNetworkInfo(section2, null, timeOffset);

                        section1.startSection((short) 5);
                        section1.append(section4);
                        section1
                                .putShort((short) 0)
                                .putShort((short) 0)
                                .putShort((short) 0)
                                .endSection().seal();

                        section0.append(section1);

                        if (hasDelegates()) {
                            Callback callSessionRecord = delegate.toSessionPacket();
                            section0.append(callSessionRecord);
                            callSessionRecord.release();

                            AppLog.debug("call ev queue", String.valueOf(delegate.getPendingCount()));

                            Callback callSessionEvent = delegate.toQueuePacket();
                            section0.append(callSessionEvent);
                            callSessionEvent.release();
                        }

                        if (!callEvents.isEmpty()) {
                            section3 = drainCallEvents(section3, section4, timeOffset).seal();
                            section0.append(section3);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        section0.clear();
                    } finally {
                        section3.release();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    section1.release();
                }

                byte[] packet = section0.toByteArray();

                // Unlike the API report, sid is always set, and the packet goes under "call".
                ub = ub.appendQueryParameter("svcid", callServiceId)
                        .appendQueryParameter("cid", SdkState.placeholderUserId)
                        .appendQueryParameter("sid", sessionId)
                        .appendQueryParameter("eid", context != null ?
                                md5Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)) : "")
                        .appendQueryParameter("v", Integer.toString(14))
                        .appendQueryParameter("call",
                                Base64.encodeToString(packet, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                section0.release();
            }
            return ub;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a playback report from a session's own queue: optional custom fields, client info,
     * the wrapped snapshot, then the drained playback events. With an empty queue, a new playback
     * event is built from the snapshot and handed to every session delegate instead. A
     * caller-provided section0 is reused and released here. On a late failure the session's queue
     * is cleared and ub is returned as far as it was built.
     */
    public Uri.Builder appendPlaybackParams(
            Uri.Builder ub,
            String serviceId,
            String sessionId,
            Callback section0,
            EventQueue<PooledObject> playbackEvents,
            Map<String, String> playbackCustomFields,
            long timeOffset
    ) {
        try {
            AppLog.debug("NetSdk", "***Prepare message for Playback*** with timeOffset: " + timeOffset);

            section0 = section0 != null ? section0 : Callback.obtain();
            if (playbackCustomFields != null) {
                Callback customFields = Callback.obtain();
                try {
                    customFields.startSection((short) 10);
                    for (Map.Entry<String, String> entry : playbackCustomFields.entrySet()) {
                        customFields.putString(entry.getKey());
                        customFields.putString(entry.getValue());
                    }
                    customFields.endSection().seal();

                    section0.append(customFields);
                } catch (Exception exc) {
                    section0.clear();
                    AppLog.warnException("NetSdk", "Exception: ", exc);
                } finally {
                    customFields.release();
                }
            }

            try {
                Callback section2 = Callback.obtain();
                Callback section1 = Callback.obtain();
                section1.clear();

                try {
                    Callback section3 = Callback.obtain();
                    try {
                        section3.startSection((short) 6);
                        Callback info = buildClientInfo();
                        section0.append(info);
                        info.release();

                        AppLog.debug("NetSdk", "Get network information with timeOffset: " + timeOffset);
                        info = buildNetworkInfo(section1, null, timeOffset);

                        section2.startSection((short) 5);
                        section2.append(info);
                        section2
                                .putShort((short) 0)
                                .putShort((short) 0)
                                .putShort((short) 0)
                                .endSection().seal();

                        section0.append(section2);

                        if (!playbackEvents.isEmpty()) {
                            section3 = drainPlaybackEvents(section3, playbackEvents, info, timeOffset).seal();
                            section0.append(section3);
                        } else {
                            createPlaybackEvent(info, timeOffset);
                        }
                    } catch (Exception ex) {
                        section0.clear();
                        AppLog.warnException("NetSdk", "Exception: ", ex);
                    } finally {
                        section3.release();
                    }
                } catch (Exception ex) {
                    AppLog.warnException("NetSdk", "Exception: ", ex);
                } finally {
                    section2.release();
                    section1.release();
                }

                ub = ub.appendQueryParameter("svcid", serviceId)
                        .appendQueryParameter("cid", SdkState.placeholderUserId)
                        .appendQueryParameter("sid", sessionId);

                ub = ub.appendQueryParameter("eid", context != null ?
                                md5Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)) : "")
                        .appendQueryParameter("v", Integer.toString(14));

                ub = ub.appendQueryParameter("pb",
                        Base64.encodeToString(section0.toByteArray(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
            } catch (Exception e) {
                playbackEvents.clear();
                AppLog.warnException("NetSdk", "Exception: ", e);
            } finally {
                section0.release();
            }
            return ub;
        } catch (Exception e) {
            AppLog.warnException("NetSdk", "Exception: ", e);
            return null;
        }
    }

    String getSessionId() {
        return sessionId;
    }

    /**
     * Current value of the measurement tracker; each API event records it when it closes.
     */
    public int getTrackedValue() {
        return measurementTracker.getValue();
    }

    /**
     * Records a successful API request under the current API service id.
     */
    public void onSuccessApiMeasurement(
            byte category,
            int requestRtt,
            int requestPt,
            long contentLength,
            String ipReported
    ) {
        addSuccessApiMeasurement(
                apiServiceId,
                category,
                requestRtt,
                requestPt,
                contentLength,
                ipReported
        );
    }

    /**
     * Routes a transport test result. API tests resolve the host and attach the result to the open
     * API event. Playback tests resolve the ip and pass it to the delegate of every session. Each
     * kind is ignored while its collection is off, and resolution failures are only logged.
     */
    @Override
    public void onTransportTest(TestType type, byte id, String ip, byte[] msg, Measurement.Listener listener) {
        switch (type) {
            case API_TEST: {
                if (!apiEnabled) {
                    return;
                }
                try {
                    InetAddress externalAddr = resolveHost(ip);

                    if (externalAddr == null) {
                        AppLog.warn("NetSdk", "invalid host passed: " + id + " " + ip);
                        break;
                    }

                    addTransportMeasurement(id, externalAddr.getAddress(), msg, listener);
                } catch (Exception e) {
                    AppLog.warnException("NetSdk", "addApiTransportMeasurement Exception: " + id + " " + ip, e);
                }
                break;
            }
            case PLAYBACK_TEST: {
                if (!playbackEnabled) {
                    return;
                }

                try {
                    InetAddress api = InetAddress.getByName(ip);
                    for (int sessionIndex = 0; sessionIndex < SdkState.sessions.size(); sessionIndex++) {
                        VigoSession session = SdkState.sessions.get(SdkState.sessions.keyAt(sessionIndex));
                        if (session != null) {
                            if (session.getDelegate() != null) {
                                session.getDelegate().addMeasurement(id, api.getAddress(), msg, listener);
                            }
                        }
                    }
                } catch (Exception exc) {
                    AppLog.warnException("NetSdk", "addPbTransportMeasurement: Exception: ", exc);
                }
                break;
            }
            default:
                break;
        }
    }

    private InetAddress resolveHost(String host) {
        if (!isIpAddress(host)) {
            try {
                return InetAddress.getByName(Uri.parse(host).getHost());
            } catch (Exception e1) {
            }
        }

        try {
            return InetAddress.getByName(host);
        } catch (Exception e1) {
            try {
                return InetAddress.getByName(Uri.parse(host).getHost());
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Counts a failed request for its category and host in the open API event, creating the
     * statistics entry on first use. Pair compares both members, so one host under two categories
     * gets two entries.
     */
    public void onFailedApiMeasurement(final byte category, final String host) {
        if (!apiEnabled) {
            return;
        }

        AppLog.debug("NetSdk", "countFailedApiMeasurement - category=" + category + " host=" + host);

        try {
            synchronized (apiEvents) {
                apiEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject pooled) {
                        if (pooled != null) {
                            PlaybackStats apiStats = null;
                            if (pooled.apiStats.containsKey(new Pair<>(category, host))) {
                                apiStats = pooled.apiStats.get(new Pair<>(category, host));
                            } else {
                                apiStats = PlaybackStats.obtain();
                                pooled.apiStats.put(new Pair<>(category, host), apiStats);
                            }
                            apiStats.failedCount++;
                            return pooled;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception exc) {

        }
    }

    /**
     * Adds an erroneous request's RTT and processing time to the statistics for its category and
     * host. Unless tests are disabled, the first report for a host in the session also launches a
     * single transport test; reportedHosts.add returns false for a host already seen.
     */
    public void onErrorApiMeasurement(
            final byte category,
            final int requestRTT,
            final int requestPT,
            final String host
    ) {
        if (!apiEnabled) {
            return;
        }

        AppLog.debug("NetSdk", "AddErrorApiMeasurement - category=" + category + " requestRTT="
                + requestRTT + " requestPt=" + requestPT + " host=" + host);

        try {
            synchronized (apiEvents) {
                apiEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject pooled) {
                        if (pooled != null) {
                            PlaybackStats apiStats = null;
                            if (pooled.apiStats.containsKey(new Pair<>(category, host))) {
                                apiStats = pooled.apiStats.get(new Pair<>(category, host));
                            } else {
                                apiStats = PlaybackStats.obtain();
                                pooled.apiStats.put(new Pair<>(category, host), apiStats);
                            }
                            apiStats.errorCount++;
                            apiStats.errorRttSum += requestRTT;
                            apiStats.errorPtSum += requestPT;
                            return pooled;
                        }
                        return null;
                    }
                });
            }

            if (!sendTestsDisabled) {
                if (host != null && reportedHosts.add(host)) {
                    TransportTestLauncher.runSingleTest(apiServiceId, host, false);
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Schedules the periodic cell-info and Wi-Fi scan updaters, each at a fixed rate with no
     * initial delay, and only if not already scheduled. Always registers a new connectivity
     * receiver, unregistering the previous one first, so at most one stays registered.
     */
    public void startMonitoring(boolean callMonitoringEnabled, boolean apiMonitoringEnabled) {
        if (callMonitoringEnabled) {
            synchronized (CellInfoUpdaters.cellInfoUpdater) {
                if (CellInfoUpdaters.cellInfoFuture == null) {
                    // Each updater pair holds the runnable in first and the period in milliseconds
                    // in second. Locking on the pair makes the null check and the scheduling one
                    // step.
                    CellInfoUpdaters.cellInfoFuture = scheduler.scheduleAtFixedRate((Runnable) CellInfoUpdaters.cellInfoUpdater.first,
                            0L, (Long) CellInfoUpdaters.cellInfoUpdater.second, TimeUnit.MILLISECONDS);
                }
            }
        }

        if (apiMonitoringEnabled) {
            synchronized (CellInfoUpdaters.wifiScanUpdater) {
                if (CellInfoUpdaters.wifiScanFuture == null) {
                    CellInfoUpdaters.wifiScanFuture = scheduler.scheduleAtFixedRate((Runnable) CellInfoUpdaters.wifiScanUpdater.first,
                            0L, (Long) CellInfoUpdaters.wifiScanUpdater.second, TimeUnit.MILLISECONDS);
                }
            }
        }

        final ConnectivityReceiver cr = new ConnectivityReceiver();
        ConnectivityReceiver cz = networkReceiver.getAndSet(cr);
        if (cz != null) {
            SdkState.appContext.unregisterReceiver(cz);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        SdkState.appContext.registerReceiver(cr, filter);
    }

    /**
     * Cancels both updaters without interrupting a run in progress and unregisters the
     * connectivity receiver. A second call does nothing, because each future and the receiver are
     * cleared once handled.
     */
    public void stopMonitoring() {
        synchronized (CellInfoUpdaters.cellInfoUpdater) {
            if (CellInfoUpdaters.cellInfoFuture != null) {
                CellInfoUpdaters.cellInfoFuture.cancel(false);
                CellInfoUpdaters.cellInfoFuture = null;
            }
        }

        synchronized (CellInfoUpdaters.wifiScanUpdater) {
            if (CellInfoUpdaters.wifiScanFuture != null) {
                CellInfoUpdaters.wifiScanFuture.cancel(false);
                CellInfoUpdaters.wifiScanFuture = null;
            }
        }

        ConnectivityReceiver cz = networkReceiver.getAndSet(null);
        if (cz != null) {
            SdkState.appContext.unregisterReceiver(cz);
        }
    }

    /**
     * Reacts to a changed cell list. It takes a snapshot with that list, closes and reopens the
     * events of every enabled kind, and dispatches an event to every unfinished session delegate.
     * It then enqueues a notify URL for the API session and one per call session record, each
     * stamped with wall-clock time. Errors end the handler silently.
     */
    public void onCellsChanged(List<RegisteredCellInfo> info) {
        AppLog.debug("NetSdk", "network update triggered: cells changed: " + (info == null ? 0 : info.size()));
        Callback callInfo = Callback.obtain();
        try {
            long timeOffset = SystemClock.elapsedRealtime();
            callInfo.clear();

            callInfo = buildNetworkInfoWithCells(callInfo, null, info, timeOffset);

            createApiEvent(callInfo, timeOffset);
            createPlaybackEvent(callInfo, timeOffset);
            createCallEvent(callInfo, timeOffset);

            for (int i = 0; i < SdkState.sessions.size(); i++) {
                VigoSession session = SdkState.sessions.get(SdkState.sessions.keyAt(i));
                if (session != null) {
                    if (session.getDelegate() != null) {
                        if (!session.delegate.finished) {
                            session.getDelegate().dispatchEvent((byte) -7, -1L, 0L, timeOffset);
                        }
                    }
                }
            }
            if (apiEnabled) {
                String metaNotificationUrl = VigoConfig.getApiUrl() + "/uxzoom/3/notify";
                // appendApiParams drains the events closed just above, so this notification
                // carries them.
                Uri.Builder uri = SdkState.service.appendApiParams(apiServiceId, Uri.parse(metaNotificationUrl).buildUpon(),
                        timeOffset);
                if (uri != null) {
                    Uri built = uri.build();
                    UriHolder holder = new UriHolder();
                    holder.uri = built;
                    holder.offset = System.currentTimeMillis();
                    VigoSession.stateHolder.enqueue(holder);
                }
            }
            if (hasDelegates()) {
                String metaNotificationUrl = VigoConfig.getApiUrl() + "/uxzoom/3/notify";
                // appendCallParams runs once per session id, and each call produces its own
                // notification.
                for (String key : delegates.keySet()) {
                    Uri.Builder uri = appendCallParams(callServiceId, Uri.parse(metaNotificationUrl).buildUpon(), key, timeOffset);
                    Uri builtCall = uri.build();
                    UriHolder holder = new UriHolder();
                    holder.uri = builtCall;
                    holder.offset = System.currentTimeMillis();
                    VigoSession.stateHolder.enqueue(holder);
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Provider codes written into each encoded fix. addLocationInfo passes only the GNSS, network
     * and passive entries.
     */
    private enum LocationProvider {
        UNKNOWN_PROVIDER(0),
        GNSS_PROVIDER(0x1),
        NETWORK_PROVIDER(0x2),
        PASSIVE_PROVIDER(0x3);

        final int code;

        LocationProvider(int code) {
            this.code = code;
        }
    }

    /**
     * Takes a snapshot with the reported cell location and rolls every enabled event queue.
     * Nothing is done while API, playback and call collection are all off.
     */
    @Override
    public void onCellLocationChanged(CellLocation location) {
        if (!playbackEnabled && !apiEnabled && !hasDelegates()) {
            return;
        }

        try {
            Callback info = Callback.obtain();
            try {
                long timeOffset = SystemClock.elapsedRealtime();
                info.clear();
                info = buildNetworkInfo(info, location, timeOffset);

                createApiEvent(info, timeOffset);
                createPlaybackEvent(info, timeOffset);
                createCallEvent(info, timeOffset);
            } catch (Exception ignored) {
            } finally {
                info.release();
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Passes the new data state and network type to the signal recorder at once, then does the
     * rest on a new thread. There, only a connect or disconnect takes a snapshot, rolls the
     * enabled event queues and tells the trigger manager the technology. A connect also notifies
     * playback sessions and enqueues API and call notify URLs, as onCellsChanged does.
     */
    @Override
    public void onDataConnectionStateChanged(final int state, final int networkType) {
        CellSignalRecorder.INSTANCE.setNetworkType(networkType);
        CellSignalRecorder.INSTANCE.setDataState(state);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the worker thread, so the recorder update above happens even
                    // while collection is off.
                    if (!playbackEnabled && !apiEnabled && !hasDelegates()) {
                        return;
                    }

                    long timeOffset = SystemClock.elapsedRealtime();
                    try {
                        if (state == TelephonyManager.DATA_DISCONNECTED ||
                                state == TelephonyManager.DATA_CONNECTED) {
                            Callback info = Callback.obtain();
                            try {
                                info.clear();
                                info = buildNetworkInfo(info, null, timeOffset);

                                createApiEvent(info, timeOffset);
                                createPlaybackEvent(info, timeOffset);
                                createCallEvent(info, timeOffset);
                                TriggersManager.INSTANCE.onConnectionTechnologyChanged(networkType);
                            } catch (Exception ignored) {
                            } finally {
                                info.release();
                            }

                            //send data connected change notification
                            if (state == TelephonyManager.DATA_CONNECTED) {
                                if (playbackEnabled) {
                                    for (int i = 0; i < SdkState.sessions.size(); i++) {
                                        VigoSession session = SdkState.sessions.get(SdkState.sessions.keyAt(i));
                                        if (session != null) {
                                            if (session.getDelegate() != null) {
                                                if (!session.getDelegate().finished) {
                                                    session.getDelegate().dispatchEvent((byte) -7, -1L, 0L, timeOffset);
                                                }
                                            }
                                        }
                                    }
                                }
                                if (apiEnabled) {
                                    String metaNotificationUrl = VigoConfig.getApiUrl() + "/uxzoom/3/notify";
                                    Uri.Builder uri = SdkState.service.appendApiParams(getApiServiceId(NetworkMeasurementCollector.this), Uri.parse(metaNotificationUrl).buildUpon(),
                                            timeOffset);
                                    if (uri != null) {
                                        Uri built = uri.build();
                                        UriHolder holder = new UriHolder();
                                        holder.uri = built;
                                        holder.offset = System.currentTimeMillis();
                                        VigoSession.stateHolder.enqueue(holder);
                                    }
                                }
                                if (hasDelegatesOf(NetworkMeasurementCollector.this)) {
                                    String metaNotificationUrl = VigoConfig.getApiUrl() + "/uxzoom/3/notify";
                                    for (Object key : getDelegates(NetworkMeasurementCollector.this).keySet()) {
                                        Uri.Builder uri = appendCallParams(getCallServiceId(NetworkMeasurementCollector.this), Uri.parse(metaNotificationUrl).buildUpon(), (String) key, timeOffset);
                                        Uri builtCall = uri.build();
                                        UriHolder holder = new UriHolder();
                                        holder.uri = builtCall;
                                        holder.offset = System.currentTimeMillis();
                                        VigoSession.stateHolder.enqueue(holder);
                                    }
                                }
                            }
                        }
                    } catch (Exception exc) {
                    }
                }
            }).start();
        } catch (Throwable exc) {
        }
    }

    /**
     * From Android 11, passes the override network type and the displayed network type to the
     * signal recorder.
     */
    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            CellSignalRecorder.INSTANCE.setOverrideNetworkType(info.getOverrideNetworkType());
            CellSignalRecorder.INSTANCE.setDisplayNetworkType(info.getNetworkType());
        }
    }

    /**
     * Updates the carrier aggregation flag and bandwidths even while collection is off, so later
     * snapshots include them. When the encoder gives -1 and bandwidths are known, more than one
     * bandwidth means aggregation: [20000, 10000] gives 1, a single entry gives 0. With collection
     * on, a snapshot rolls the event queues and the trigger manager gets the active network's
     * type. With no active network that last step throws, and the exception is ignored.
     */
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        byte carrierAggregationFlag = cellEncoder.isCarrierAggregationUsed(serviceState);
        int[] bandwidths = cellEncoder.copyCellBandwidths(serviceState);
        if (bandwidths != null) {
            carrierBandwidths = Arrays.copyOf(bandwidths, bandwidths.length);
            if (-1 == carrierAggregationFlag) {
                carrierAggregationFlag = bandwidths.length > 1 ? (byte) 1 : (byte) 0;
            }
        }
        AppLog.debug("NetSdk", "Carrier Aggregation Flag: " + carrierAggregationFlag);
        this.carrierAggregationFlag = carrierAggregationFlag;
        if (!playbackEnabled && !apiEnabled && !hasDelegates()) {
            return;
        }

        try {
            Callback info = Callback.obtain();
            try {
                long timeOffset = SystemClock.elapsedRealtime();
                info.clear();
                info = buildNetworkInfo(info, null, timeOffset);

                createApiEvent(info, timeOffset);
                createPlaybackEvent(info, timeOffset);
                createCallEvent(info, timeOffset);

                NetworkInfo connectedNetwork = connectivityManager.getActiveNetworkInfo();

                TriggersManager.INSTANCE.onConnectionTechnologyChanged(connectedNetwork.getType());

            } catch (Exception ignored) {
            } finally {
                info.release();
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Handles signal readings only while not paused and only when the bandwidth tracker is
     * enabled. A filtered reading still reaches a session delegate that has pending events, but
     * any delegate without pending events ends the whole call. The API and call queues drop a
     * filtered reading whenever they hold an event. Unfiltered readings go to every session
     * delegate, the open API event and the open call event.
     */
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        try {
            if (!SdkState.paused) {
                long timeOffset = SystemClock.elapsedRealtime();
                AppLog.debug("NetSdk", "onSignalStrengthsChanged callback with timeOffset: " + timeOffset);

                // For example, with the last accepted reading at 1000, a reading at 1005 is
                // filtered and leaves lastSignalTime at 1000. A reading at 1010 is accepted and
                // becomes the new reference.
                boolean filterOut = false;

                // signals closer than 10 ms to the last accepted one are filtered
                if (lastSignalTime + 10L > timeOffset) {
                    filterOut = true;
                    AppLog.debug("NetSdk", "onSignalStrengths timeOffset isn't suitable");
                } else {
                    lastSignalTime = timeOffset;
                }

                if (SdkState.bandwidthTracker.isEnabled()) {
                    Callback info = Callback.obtain();
                    try {
                        info = addSignalStrength(signalStrength, info, timeOffset);

                        if (playbackEnabled) {
                            for (int i = 0; i < SdkState.sessions.size(); i++) {
                                VigoSession session = SdkState.sessions.get(SdkState.sessions.keyAt(i));
                                if (session != null) {
                                    if (session.getDelegate() != null) {
                                        if (!filterOut || session.getDelegate().hasPendingEvents()) {
                                            AppLog.debug("NetSdk", "add Signal to current delegate: " + i + " with timeoffset: " + timeOffset + " svcid: " + session.contentId);
                                            session.getDelegate().addSignalMeasurement(info);
                                        } else {
                                            AppLog.debug("NetSdk", "Filtered Signal to current delegate: " + i + " with timeoffset: " + timeOffset + " svcid: " + session.contentId);
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        if (filterOut && !apiEvents.isEmpty()) {
                            AppLog.debug("NetSdk", "ApiSignalMeasurement filtered");
                            return;
                        }
                        addApiSignal(info);

                        if (filterOut && !callEvents.isEmpty()) {
                            AppLog.debug("NetSdk", "CallSignalMeasurement filtered");
                            return;
                        }
                        addCallSignal(info);
                    } catch (Exception ignored) {

                    } finally {
                        info.release();
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks the cell updater for a fresh cell list stamped with timeOffset. addCellInfo calls this
     * before reading the tracker.
     */
    public void refreshCells(long timeOffset) {
        CellInfoUpdaters.updateCellInfo(false, timeOffset);
    }

    /**
     * Appends one signal reading to the open API event's signal section and ends the section after
     * it. Nothing happens while API collection is off or the queue is empty.
     */
    void addApiSignal(final Callback signal) {
        if (!apiEnabled) {
            return;
        }
        try {
            synchronized (apiEvents) {
                apiEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject inside) {
                        AppLog.debug("ApiSignalMeasurement.add", "Adding to event: " + inside);
                        if (inside != null) {
                            if (signal != null) {
                                if (inside.signals != null) {
                                    inside.signals.append(signal);
                                    inside.signals.endSection();
                                }
                            }
                            return inside;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            AppLog.warnException("NetSdk", "addApiSignalMeasurement: Exception: ", e);
        }
    }

    /**
     * Call-queue counterpart of addApiSignal, used only while a call session record exists.
     */
    void addCallSignal(final Callback signal) {
        if (!hasDelegates()) {
            return;
        }
        try {
            synchronized (callEvents) {
                callEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject inside) {
                        AppLog.debug("CallSignalMeasurement.add", "Adding to event: " + inside);
                        if (inside != null) {
                            if (signal != null) {
                                if (inside.signals != null) {
                                    inside.signals.append(signal);
                                    inside.signals.endSection();
                                }
                            }
                            return inside;
                        }
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            AppLog.warnException("NetSdk", "addCallSignalMeasurement: Exception: ", e);
        }
    }

    /**
     * Adds a successful request's RTT, processing time and content length to the statistics for
     * its category and host in the open API event. A request with content also records the span
     * from RTT milliseconds before now until now: RTT 120 at elapsed-realtime 50000 adds [49880,
     * 50000] to the tracker. Unless tests are disabled, the first success for a host in a session
     * launches a single transport test.
     */
    void addSuccessApiMeasurement(final String serviceId,
                                  final byte category,
                                  final int requestRTT,
                                  final int requestPT,
                                  final long contentLength,
                                  final String reportedHost) {
        if (!this.apiEnabled) {
            return;
        }

        AppLog.debug("NetSdk", "AddSuccessApiMeasurement - category=" + category + " requestRTT=" + requestRTT + " requestPt=" + requestPT +
                " contentLength=" + contentLength + " host=" + reportedHost);

        try {
            synchronized (apiEvents) {
                apiEvents.updateLast(new EventQueue.EventUpdater<PooledObject>() {
                    @Override
                    public PooledObject apply(PooledObject pooled) {
                        if (pooled != null) {
                            PlaybackStats apiStats = null;
                            if (pooled.apiStats.containsKey(new Pair<>(category, reportedHost))) {
                                apiStats = pooled.apiStats.get(new Pair<>(category, reportedHost));
                            } else {
                                apiStats = PlaybackStats.obtain();
                                pooled.apiStats.put(new Pair<>(category, reportedHost), apiStats);
                            }
                            apiStats.successCount++;
                            apiStats.rttSum += requestRTT;
                            apiStats.ptSum += requestPT;
                            apiStats.contentLength += contentLength;


                            if (contentLength > 0) {
                                long timestamp = SystemClock.elapsedRealtime();
                                getTracker(NetworkMeasurementCollector.this).add(new TimeInterval(
                                        timestamp - requestRTT,
                                        timestamp
                                ));
                            }

                            return pooled;
                        }
                        return null;
                    }
                });
            }
            if (!sendTestsDisabled) {
                if (reportedHost != null && reportedHosts.add(reportedHost)) {
                    TransportTestLauncher.runSingleTest(serviceId, reportedHost, false);
                }
            }
        } catch (Exception exc) {
            AppLog.error("NetSdk", "Exception: ", exc);
        }
    }

    /**
     * Attaches a transport measurement to the open API event, keyed by category, host address
     * bytes and message bytes. A repeated key passes the new listener to the stored measurement's
     * listener through add. A new key gets a pooled Measurement holding the listener.
     */
    void addTransportMeasurement(final byte category,
                                 final byte[] hostExternalId,
                                 final byte[] msgBingId,
                                 final Measurement.Listener listener) {
        if (!this.apiEnabled) {
            return;
        }

        try {
            synchronized (apiEvents) {
                apiEvents.updateLast(cache -> {
                    if (cache == null) {
                        return null;
                    }
                    CacheKey key = new CacheKey(category, hostExternalId, msgBingId);
                    if (cache.transportMeasurements.containsKey(key)) {
                        cache.transportMeasurements.get(key).listener.add(listener);
                    } else {
                        Measurement measure = Measurement.obtain();
                        measure.listener = listener;
                        cache.transportMeasurements.put(key, measure);
                    }

                    return cache;
                });
            }
        } catch (Exception exc) {
            AppLog.warn("NetSdk", "Exception: " + exc.toString());
        }
    }

    /**
     * Sends an API report now unless paused: builds the notify URL through the service's
     * appendApiParams and enqueues it with the wall-clock time.
     */
    public void sendApiHeartbeat() {
        try {
            if (!SdkState.paused) {
                long timeOffset = SystemClock.elapsedRealtime();
                AppLog.debug("NetSdk", "ApiChangesHeartbeat with timeOffset: " + timeOffset);

                String metaNotificationUrl = VigoConfig.getApiUrl() + "/uxzoom/3/notify";
                Uri.Builder uri = SdkState.service.appendApiParams(apiServiceId, Uri.parse(metaNotificationUrl).buildUpon(),
                        timeOffset);
                if (uri != null) {
                    Uri built = uri.build();
                    UriHolder holder = new UriHolder();
                    holder.uri = built;
                    holder.offset = System.currentTimeMillis();
                    VigoSession.stateHolder.enqueue(holder);
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Clears the tracker; start3 calls this so each session's tracked value starts afresh.
     */
    public void resetTracker() {
        measurementTracker.reset();
    }

    /**
     * Ends the API session. The final heartbeat is sent before apiEnabled is cleared, because this
     * collector's createApiEvent and drainApiEvents do nothing once the flag is off. Transport
     * tests then stop, and reportedHosts is cleared so hosts are tested again in the next session.
     */
    public void stopSession() {
        try {
            if (apiEnabled) {
                sendApiHeartbeat();
                apiEnabled = false;
                TransportTestExecutor.INSTANCE.stop();
                reportedHosts.clear();
            }
        } catch (Exception exc) {

        }
    }
}
