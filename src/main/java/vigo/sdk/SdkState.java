/*
 * Holds the SDK's process-wide state as static fields: feature flags and thresholds, scenario ids,
 * the application context, the pause flag, sessions keyed by int, service objects, and lifecycle
 * and background-task handles. Other classes read and write these fields directly; the player
 * listener, for example, checks paused and reads appUid.
 */
package vigo.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import app.ui.PreferencesProvider;
import app.ui.ThreadDispatcher;
import registry.SessionRegistry;
import bandwidth.BandwidthTracker;

public final class SdkState {

    public static boolean adaptiveEnabled = true;
    public static int updateIntervalSeconds = 10;
    public static int percentThreshold = 80;
    public static boolean analyticsEnabled = true;
    public static boolean triggersEnabled = true;
    public static String audioScenarioId = "audio_z";
    public static String gamingScenarioId = "gaming_t";
    public static Context appContext;
    public static boolean loggingEnabled;
    /**
     * Volatile, so a change made on one thread is seen by player callbacks running on others.
     */
    public static volatile boolean paused;
    /**
     * Keyed by int, and shared by every caller, since it is a single static instance.
     */
    public static final SparseArray<VigoSession> sessions = new SparseArray<>();
    static PreferencesProvider configuration;
    public static ThreadDispatcher analytics;
    public static SessionRegistry bitrateSelector;
    static VigoLifecycleObserver lifecycleObserver = new VigoLifecycleObserver();
    static AsyncTask<Void, Void, Void> initTask;
    static AsyncTask<Void, Void, Void> cdnTask;
    static AsyncTask<Void, Void, Void> releaseTask;
    static boolean initialized;
    static boolean released;

    public static LocaleType eventListener = null;

    public static String placeholderUserId = "Insert Service User ID";

    /**
     * UID whose received bytes TrafficStats reports for the bitrate estimate. It stays 0 until it
     * is set.
     */
    public static int appUid;

    public static NetworkMeasurementCollector service;

    public static NetworkMeasurementCollector getService() {
        return SdkState.service;
    }

    public static BandwidthTracker bandwidthTracker = new BandwidthTracker();
}
