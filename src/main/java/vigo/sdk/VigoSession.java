/*
 * Tracks one playback or API measurement session and the shared SDK state it registers in.
 * initialize sets up the process-wide collector and configuration, and the constructor assigns a
 * session id and adds the session to SdkState.sessions. startWithPlayer or startWithCallback then
 * begins a one-second heartbeat that feeds a PlaybackReporter until stopSession shuts it down and
 * removes the session. startApiChanges and stopApiChanges run a separate, self-rescheduling API
 * heartbeat. Almost every public method returns early once SdkState.paused is set, and any
 * Throwable they catch sets that flag, so one failure disables the SDK for the rest of the
 * process.
 */
package vigo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.config.TransportTestConfigsRepository;
import app.survey.SurveyConfig;
import app.ui.PreferencesProvider;
import app.ui.ThreadDispatcher;

import com.google.android.exoplayer2.Player;

import state.PlayerState;
import registry.SessionRegistry;

import app.core.ContentType;
import app.util.AppLog;
import playback.PollCallback;
import playback.SessionHandle;

import scenario.LocationId;
import scenario.PerceptionId;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.transporttest.TransportTestConfigManager;
import app.transporttest.TransportTestExecutor;
import app.transporttest.TransportTestLauncher;

import kl.ExecutorConfig;
import kl.ThreadPolicy;
import kl.TimeAccumulator;

import vigo.sdk.utils.VigoSessionInfo;

public class VigoSession {
    public static final EventForwarder stateHolder = new EventForwarder();
    /**
     * Next id handed out by the constructor; it is read and incremented only inside the
     * SdkState.sessions lock.
     */
    private static volatile int sessionCounter = 0;
    /**
     * Session that owns API collection: the first startApiChanges sets it when it is empty, and
     * stopApiChanges(true) clears it.
     */
    static volatile VigoSession activeSession = null;
    /**
     * Only a session equal to this one may open feedback with an empty userId; see
     * startFeedbackActivity.
     */
    static volatile VigoSession primarySession = null;
    public int sessionId;
    public volatile boolean running = false;

    /**
     * Passed to the collector's start3 when API collection starts.
     */
    boolean apiTrackingEnabled = false;
    /**
     * Guards startWithCallback so that two concurrent calls cannot both see heartbeatExecutor as
     * null and start twice.
     */
    public final Object lock = new Object();
    public String userId = "";
    public String contentId = "";
    public int playbackState = Player.STATE_IDLE;
    /**
     * Reporter for the current playback. A start method creates it and playback stop sets it to
     * null, and the reporting methods check it first.
     */
    public PlaybackReporter delegate = null;
    public long duration = 0;
    public long position = 0;
    public int bufferedPercentage = 0;
    /**
     * -1 means no bitrate has been sampled yet; bitrate and height are both reset to -1 at each
     * start.
     */
    public int bitrate = -1;
    public int height = -1;
    Map<String, String> extras;
    public boolean perceptionPending = true;
    public boolean locationPending = true;
    public boolean active = true;
    public boolean ended = false;
    /**
     * True while this session counts toward NetworkMeasurementCollector.sequenceNumber; it is
     * changed only under the timeBase lock.
     */
    public volatile boolean timerRunning = false;
    /**
     * Non-null while the playback heartbeat runs; its null check is what turns a second start
     * without stop into a no-op.
     */
    ScheduledThreadPoolExecutor heartbeatExecutor = null;
    /**
     * Runs pollApiChanges; it is null while API collection is stopped.
     */
    ScheduledThreadPoolExecutor apiExecutor = null;

    /**
     * elapsedRealtime when API collection started; used as the feedback start time for
     * non-playback content.
     */
    private long startTime = 0;
    /**
     * Weak, so the session does not keep the player alive; once the reference is cleared, the
     * heartbeat stops the playback itself.
     */
    private WeakReference<Player> playerRef;
    /**
     * Set by startWithCallback so that stopSession still reports the stop although no Player is
     * held.
     */
    private boolean noPlayerStarted = false;
    private Player.Listener playerListener;

    /**
     * Lazily creates the shared dispatcher and content registry. It registers videoId as VIDEO
     * only when the id has no type yet, so an existing registration keeps its type.
     */
    private static synchronized void registerSession(String videoId) {
        if (SdkState.analytics == null) {
            SdkState.analytics = new ThreadDispatcher(ThreadPolicy.DEFAULT, new ExecutorConfig());
        }

        if (SdkState.bitrateSelector == null) {
            SdkState.bitrateSelector = new SessionRegistry();
            if (videoId != null) {
                SdkState.bitrateSelector.register(videoId, ContentType.VIDEO);
            }
        } else if (videoId != null) {
            if (SdkState.bitrateSelector.getContentType(videoId) == null) {
                SdkState.bitrateSelector.register(videoId, ContentType.VIDEO);
            }
        }

        // Existing sessions whose contentId is null adopt this videoId.
        synchronized (SdkState.sessions) {
            for (int i = 0; i < SdkState.sessions.size(); i++) {
                final VigoSession s = SdkState.sessions.get(SdkState.sessions.keyAt(i));
                if (null != s) {
                    if (s.contentId == null) {
                        s.contentId = videoId;
                    }
                }
            }
        }

        // Looper.prepare throws when the thread already has a Looper, so that exception is
        // ignored.
        if ("video_m".equals(SdkState.gamingScenarioId)) {
            try {
                Looper.prepare();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Maps the content type to the code put into the feedback intent; VIDEO and AUDIO share "pb".
     * A type that differs from the one registered for contentId throws, and the catch pauses the
     * SDK and yields an empty code. A paused SDK or a missing registry also yields an empty code.
     */
    private String getContentTypeCode(ContentType type) {
        try {
            if (SdkState.paused) return "";
            if (SdkState.bitrateSelector == null) return "";
            ContentType cachedType = SdkState.bitrateSelector.getContentType(contentId);
            if (cachedType != type) {
                throw new RuntimeException("Passed ContentType is not equal to session ContentType");
            }
            switch (type) {
                case VIDEO:
                    return "pb";
                case AUDIO:
                    return "pb";
                case GAMING:
                    return "game";
                case VOIP:
                    return "call";
                case API:
                    return "api";
            }
            throw new RuntimeException("Invalid content type passed to sendRate");
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
            return "";
        }
    }

    VigoSessionInfo buildSessionInfo(String contentId, String userId, String typeCode) {
        return new VigoSessionInfo().withContentId(contentId).withUserId(userId).withTypeCode(typeCode);
    }

    /**
     * Reads the API heartbeat interval from the stored config; any exception falls back to 5000
     * ms.
     */
    private long getRefreshIntervalMs() {
        try {
            return TransportTestConfigsRepository.INSTANCE.getApiConfig(null).getPlaybackSettings().getApiHeartbeatInterval();
        } catch (Exception e) {
            return 5000;
        }
    }

    /**
     * Gives the same labels as getPlayerStateNameFromCode; any state outside the four known ones
     * yields Player.UNDEFINED.
     */
    public static String getPlayerStateName(PlayerState state) {
        switch (state) {
            case STATE_IDLE:
                return "Player.IDLE";
            case STATE_READY:
                return "Player.READY";
            case STATE_BUFFERING:
                return "Player.BUFFERING";
            case STATE_ENDED:
                return "Player.ENDED";
            default:
                return "Player.UNDEFINED";
        }
    }

    /**
     * Integer form of the mapping above, keyed by the Player.STATE_* constants.
     */
    public static String getPlayerStateNameFromCode(int playerState) {
        switch (playerState) {
            case Player.STATE_IDLE:
                return "Player.IDLE";
            case Player.STATE_READY:
                return "Player.READY";
            case Player.STATE_BUFFERING:
                return "Player.BUFFERING";
            case Player.STATE_ENDED:
                return "Player.ENDED";
            default:
                return "Player.UNDEFINED";
        }
    }


    /**
     * Sends one API heartbeat, then schedules itself again on apiExecutor, so the interval is
     * re-read every round. The chain ends when stopApiChanges shuts the executor down, because the
     * executor is set to drop delayed tasks at shutdown.
     */
    private void pollApiChanges() {
        if (SdkState.service != null) {
            SdkState.service.sendApiHeartbeat();
        }

        apiExecutor.schedule(this::pollApiChanges, getRefreshIntervalMs(), TimeUnit.MILLISECONDS);

    }

    /**
     * Synchronized on the class, like registerSession, so concurrent calls do not race on the
     * lazily created shared objects.
     */
    public static synchronized void initialize(Context context, String userId, String videoId, boolean needProvideContentLanguageListener, boolean preloadConfig) {
        try {
            if (SdkState.paused) return;
            AppLog.debug("VigoSession", "VIGO SDK v1.1 (sdk build: " + app.survey.VigoConfig.getSdkVersion() + ", sdk variant: " + (int) app.survey.VigoConfig.getMinLevel() + ")");

            registerSession(videoId);
            // The application-wide objects are created only on the first call; later calls keep
            // the first context.
            if (SdkState.appContext == null) {
                SdkState.appContext = context.getApplicationContext();
                SdkState.configuration = new PreferencesProvider(SdkState.appContext);
                SdkState.service = new NetworkMeasurementCollector(SdkState.appContext, false);
                AppLog.debug("VigoSession", "config.vigo is: " + SdkState.service);
                AppLog.debug("VigoSession", "init done");
            }
            // Overwritten on every call. The supplier passed to requestConfigUpdate reads it
            // lazily, so later values are seen there.
            SdkState.placeholderUserId = userId;
            if (needProvideContentLanguageListener) {
                if (SdkState.eventListener == null) {
                    LocaleType.detectSystemLocale(context);
                } else {
                    AppLog.debug("VigoSession", "config lang is: " + SdkState.eventListener);
                }

                FeedbackManager.loadScenarios(videoId, false);
            }

            // CDN polling starts only when the lifecycle observer reports a missing config and the
            // SDK is already initialized.
            if (VigoLifecycleObserver.configMissing.get() && SdkState.initialized) {
                CdnConfig.instance = CdnConfig.getInstance();
                if (CdnConfig.instance != null) {
                    NetworkMeasurementCollector.startCdnPolling(videoId);
                }
            }
            // registerSession has just ensured that the registry exists and that a non-null
            // videoId has a type.
            ContentType cachedType = SdkState.bitrateSelector.getContentType(videoId);
            TransportTestConfigManager.INSTANCE.requestConfigUpdate(context, videoId, cachedType, () -> SdkState.placeholderUserId, preloadConfig);

            AppLog.debug("VigoSession", "init updated");
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.warn("VigoSession", e.getMessage());
        }
    }


    PlaybackReporter getDelegate() {
        return this.delegate;
    }

    /**
     * Stops without feedback; the null context also rules out launching a feedback screen.
     */
    public void stop2() {
        stopWithContext(null,
                false, null, false, false);
    }

    @Deprecated
    public void stopWithContext(final Context context, boolean showFeedback, final String eventId,
                                boolean askLocation, boolean takeScreenshot) {
        try {
            if (SdkState.paused) return;
            // The options are fixed to LOCATION_1 and PERCEPTION_1; only the screenshot and
            // ask-location flags come from the caller.
            stopSession(showFeedback, eventId, new CacheOptions(context).setTakeScreenshot(takeScreenshot).setLocation(LocationId.LOCATION_1).setPerception(PerceptionId.PERCEPTION_1).setAskLocation(askLocation));
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
    }

    public void stopWithOptions(CacheOptions options) {
        // Always asks for feedback; it is launched only if options carry a context and a stop
        // interval was produced.
        stopSession(true, null, options);
    }

    public void stopSession(boolean showFeedback, String eventId, final CacheOptions options) {
        try {
            if (SdkState.paused) return;
            // When feedback is requested, a given eventId replaces userId.
            if (showFeedback && null != eventId) {
                this.userId = eventId;
            }
            if (SdkState.service != null) {

                // sequenceNumber counts the sessions whose timer is running. When the last one
                // stops, the time since startedAt is added to total and startedAt is cleared. For
                // example, startedAt 10000 with now at 13500 adds 3500 ms.
                TimeAccumulator timeAccumulator = NetworkMeasurementCollector.timeBase;
                synchronized (timeAccumulator) {
                    if (timerRunning) {
                        timerRunning = false;
                        --NetworkMeasurementCollector.sequenceNumber;
                        if (NetworkMeasurementCollector.sequenceNumber == 0) {
                            if ((Long) timeAccumulator.startedAt != 0L) {
                                timeAccumulator.total = (Integer) timeAccumulator.total
                                        + (int) (SystemClock.elapsedRealtime() - (Long) timeAccumulator.startedAt);
                            }
                            timeAccumulator.startedAt = 0L;
                        }
                    }
                }
                // Shutting the executor down first means no further heartbeat ticks are scheduled.
                if (heartbeatExecutor != null) {
                    heartbeatExecutor.shutdown();
                    heartbeatExecutor = null;
                }
                TimeRange interval = null;
                // The reporter reports the stop only when a player is still reachable or no player
                // was ever used. If the weak player was collected, an empty range is used instead.
                if (delegate != null) {
                    interval = getPlayer() != null || noPlayerStarted ?
                            this.delegate.onPlaybackStop(this.duration, this.position)
                            : new TimeRange(0, 0);
                }
                // The listener is removed while the player reference is still readable, because
                // playerRef is cleared right after.
                if (playerListener != null) {
                    if (getPlayer() != null) {
                        getPlayer().removeListener(playerListener);
                    }
                }
                playerListener = null;
                playerRef = null;
                if (showFeedback && interval != null && options != null && options.context != null) {
                    options.setTimeRange(interval);
                    launchFeedback(options);
                }
                // Without feedback, a fixed rate answer of -127 with empty text is sent, but only
                // when a scenario is available.
                if (!showFeedback && isFeedbackAvailable()) {
                    FeedbackManager.sendRate(contentId, userId, new RateAnswer(-127, ""));
                }
                delegate = null;

            } else {
                AppLog.debug("VigoSession", "stop(): init() was not called");
            }
            // The session leaves the registry even when init() was never called, so
            // startFeedbackActivity refuses it from now on.
            synchronized (SdkState.sessions) {
                SdkState.sessions.remove(sessionId);
            }
            TransportTestLauncher.stop();
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.verbose("VigoSession", e.getMessage());
        }
    }


    public void addApiMeasurement(byte method, int statusCode, int errorCode, long duration, String url) {
        try {
            if (SdkState.paused) return;
            // Values below -1 are rejected with a log; -1 is the smallest accepted value. A null
            // url becomes an empty string before it reaches the collector.
            if (statusCode < -1 || errorCode < -1 || duration < -1) {
                AppLog.debug("VigoSession", "addSuccessApiMeasurement: " + method + " " + statusCode + " " + errorCode + " " + duration + " " + url);
                AppLog.debug("VigoSession", "addSuccessApiMeasurement: Parameters must be greater than or equal to -1");
                return;
            }
            if (null == url) url = "";
            if (SdkState.service != null) {
                SdkState.service.addSuccessApiMeasurement(contentId, method, statusCode, errorCode, duration, url);
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());

        }
    }

    @Deprecated
    public void bitrateChangeLegacy(final String url, byte quality) {
        // Forwards with a resolution of -1.
        bitrateChange2(url, quality, (short) -1);
    }

    public void bitrateChange2(final String url, byte quality, short resolution) {
        try {
            if (SdkState.paused) return;
            // Reporting a manual quality needs both a running reporter and an initialized
            // collector.
            if ((delegate != null) && (SdkState.service != null)) {
                AppLog.debug("VigoSession", "bitrateChange url: " + url + " quality: " + quality);
                delegate.reportManualQuality(url, quality, resolution);
            } else {
                AppLog.debug("VigoSession", "bitrateChange(): init() was not called");
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());

        }
    }

    public void checkFormat(ContentType contentType, int bitrate, int height, long duration, long position) {
        try {
            if (SdkState.paused) return;
            if (null == delegate) {
                AppLog.debug("VigoSession", "delegate == null");
                return;
            }
            // The quality is always passed as 0.
            byte quality = 0;
            AppLog.debug("VigoSession", "check_format: quality " + quality
                    + " bitrate in bits/sec " + bitrate
                    + " height " + height
                    + " duration " + duration
                    + " position " + position);
            // A positive bitrate wins and is sent in thousands with the height; for example,
            // 2500000 bits/sec becomes 2500. Otherwise a positive height alone is reported, and
            // when both are zero or negative nothing is sent.
            if (bitrate > 0) {
                delegate.onAutoBitrateChange(quality, (short) height, bitrate / 1000, duration, position);
            } else if (height > 0) {
                AppLog.debug("VigoSession", "onHeightUpdate currentBitrate = " + bitrate + " currentHeight = " + height);
                delegate.onHeightUpdate((short) height, duration, position);
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.warn("VigoSession", e.getMessage());

        }
    }

    @Deprecated
    public VigoSession() {
        // Delegates with no content id and no extras.
        this(null, null);
    }


    public void stopApiChanges() {
        // The public form also clears activeSession.
        stopApiChanges(true);
    }

    /**
     * Shuts down the API heartbeat and stops transport tests; when the collector exists, it also
     * stops bandwidth tracking and the collector session. With isApp true, activeSession is
     * cleared whichever session set it.
     */
    void stopApiChanges(boolean isApp) {
        try {
            if (SdkState.paused) return;
            AppLog.debug("VigoSession", "Stop apiChanges collection");
            if (apiExecutor != null) {
                apiExecutor.shutdown();
            }
            apiExecutor = null;

            TransportTestExecutor.INSTANCE.stop();

            if (SdkState.service != null) {
                SdkState.bandwidthTracker.stopTracking();
                SdkState.service.stopSession();
            }
            if (isApp) {
                activeSession = null;
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
    }

    public boolean showFeedback() {
        // With no options, only the rate below is sent; launchFeedback then returns false because
        // it needs a context.
        return showFeedbackWithInfo(null);
    }

    public boolean showFeedbackWithInfo(CacheOptions options) {
        try {
            if (SdkState.paused) return false;
            ConfigWarmup.INSTANCE.warmUp();
            if (options == null && SdkState.service != null && isFeedbackAvailable())
                FeedbackManager.sendRate(contentId, SdkState.placeholderUserId, new RateAnswer(-127, ""));
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
        // Runs even after the catch, but its own paused check makes it return false once a failure
        // here has paused the SDK.
        return launchFeedback(options);
    }

    public void startApiChanges() {

        try {
            if (SdkState.paused) return;
            // A non-null apiExecutor makes repeat calls no-ops. The first session to start becomes
            // activeSession.
            if (SdkState.service != null && apiExecutor == null) {
                if (activeSession == null) {
                    AppLog.debug("VigoSession", "Starting create new session");
                    activeSession = this;
                }
                AppLog.debug("VigoSession", "Starting apiChanges collection...");

                SdkState.service.start3(contentId, apiTrackingEnabled, extras);
                apiExecutor = new ScheduledThreadPoolExecutor(1);
                // Dropping delayed tasks at shutdown is what ends the pollApiChanges chain.
                apiExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
                apiExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
                // The first heartbeat runs at once; pollApiChanges schedules the later ones
                // itself.
                apiExecutor.execute(this::pollApiChanges);
                startTime = SystemClock.elapsedRealtime();
                SdkState.bandwidthTracker.startTracking();
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
    }

    Player getPlayer() {
        return playerRef != null ? playerRef.get() : null;
    }

    /**
     * Asks FeedbackManager for a scenario covering a zero-length range anchored at the session
     * start; an unregistered content type means no feedback. For non-playback types, or playback
     * without a reporter, it also refreshes userId from the global placeholder.
     */
    boolean isFeedbackAvailable() {
        try {
            if (SdkState.paused) return false;
            if (SdkState.service != null) {
                ContentType type = SdkState.bitrateSelector.getContentType(contentId);
                if (type == null) return false;
                long startTimestamp;
                // Playback uses the reporter's start time; otherwise the API start time is used and the user id refreshed.
                switch (type) {
                    case VIDEO:
                    case AUDIO:
                        // Without a reporter, control falls through into the default branch.
                        if (this.delegate != null) {
                            startTimestamp = this.delegate.getStartElapsedTime();
                            break;
                        }
                    default:
                        startTimestamp = startTime;
                        userId = SdkState.placeholderUserId;
                        break;
                }
                TimeRange interval = new TimeRange(0, 0, startTimestamp);
                return FeedbackManager.findScenario(contentId, interval) != null;
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
        return false;
    }

    public boolean launchFeedback(final CacheOptions options) {
        try {
            if (SdkState.paused) return false;
            // Uses the type registered for this session's content; with no registry, nothing is
            // shown.
            if (SdkState.bitrateSelector != null)
                return startFeedbackActivity(options, SdkState.bitrateSelector.getContentType(contentId));
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
        return false;
    }

    public boolean startFeedbackActivity(final CacheOptions options, final ContentType type) {
        try {
            if (SdkState.paused) return false;
            // Launches only when the collector exists, options have a context and this session is
            // still registered; every other path returns false. Any exception thrown below,
            // including the custom-field checks, pauses the SDK.
            if (SdkState.service != null && options != null && options.context != null && SdkState.sessions.get(sessionId) != null) {
                CacheOptions cacheOptions = options.forContentType(type);
                if (cacheOptions.customFields != null) {
                    AppLog.debug("VigoSession", "Check custom fields");
                    // SdkState.updateIntervalSeconds caps the number of custom fields, and
                    // SdkState.percentThreshold caps the length of each key and value; a violation
                    // throws.
                    if (cacheOptions.customFields.size() > SdkState.updateIntervalSeconds)
                        throw new IllegalArgumentException("Too big custom fields map");
                    for (Map.Entry<String, String> field : cacheOptions.customFields.entrySet()) {
                        if (field.getKey().length() > SdkState.percentThreshold)
                            throw new IllegalArgumentException("Too long key: " + field.getKey());
                        if (field.getValue().length() > SdkState.percentThreshold)
                            throw new IllegalArgumentException("Too long value: " + field.getValue());
                    }
                    // Accepted fields are stored on the collector before the launch decision, so
                    // they stay even if no activity starts.
                    SdkState.service.fields = cacheOptions.customFields;
                }
                TimeRange interval = cacheOptions.timeRange;
                // Without a caller range, the start time is chosen as in isFeedbackAvailable,
                // including the fallthrough to startTime.
                if (null == interval) {
                    long time;
                    switch (type) {
                        case VIDEO:
                        case AUDIO:
                            if (this.delegate != null) {
                                time = this.delegate.getStartElapsedTime();
                                break;
                            }
                        default:
                            time = startTime;
                            userId = SdkState.placeholderUserId;
                            break;
                    }
                    interval = new TimeRange(0, 0, time);
                }
                // An empty userId blocks feedback for every session except the primary one.
                if (userId.isEmpty() && this != primarySession) {
                    return false;
                }
                AppLog.debug("VigoSession", "perception: " + cacheOptions.perception);
                AppLog.debug("VigoSession", "location: " + cacheOptions.location);
                // A perception id looks up a scenario, and a location alone gives an empty id.
                // With neither, the id stays null, which returns false.
                String eventId = null;
                if (cacheOptions.perception != null) {
                    eventId = FeedbackManager.findScenarioId(contentId, true, interval, cacheOptions.perception);
                } else if (cacheOptions.location != null) {
                    eventId = "";
                }

                if (eventId == null) return false;


                boolean askLocation = cacheOptions.askLocation;
                VigoConfig config = VigoConfig.configCache.get(contentId);
                // With a cached config, a missing location is derived from the perception's
                // location scenario with an "l_" prefix; for example, scenario 3 gives key l_3.
                // The config then decides whether location may be asked, and an empty event id
                // without a location request leaves nothing to show.
                if (askLocation && config != null) {
                    if (cacheOptions.location == null) {
                        SurveyConfig trigger = config.perceptions.get(cacheOptions.perception);
                        if (trigger != null && !trigger.locationScenario.isEmpty()) {
                            cacheOptions.location = LocationId.fromKey("l_" + trigger.locationScenario);
                        }
                    }
                    AppLog.debug("VigoSession", "location scenario: " + cacheOptions.location);
                    askLocation = config.canAskLocation(cacheOptions.location);
                    if (eventId.isEmpty() && !askLocation) {
                        return false;
                    }
                }
                // A type that differs from the registered one pauses the SDK here and puts an
                // empty code into the intent.
                String contentTypeCode = getContentTypeCode(type);
                Intent intent = new Intent(cacheOptions.context, FeedbackActivity.class);
                if (cacheOptions.flags != null) {
                    for (Integer value : cacheOptions.flags) {
                        intent.addFlags(value);
                    }
                }
                VigoSessionInfo session = buildSessionInfo(contentId, userId, contentTypeCode);
                // NEW_TASK lets the activity start from a non-activity context such as the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("scenarioId", eventId);
                intent.putExtra("blurRadius", cacheOptions.blurRadius);
                intent.putExtra("isDark", cacheOptions.isDark);
                intent.putExtra("requestLocation", askLocation);
                intent.putExtra("sessionInfo", session);
                if (cacheOptions.perception != null) {
                    intent.putExtra("perceptionId", cacheOptions.perception.getKey());
                }
                if (cacheOptions.location != null) {
                    intent.putExtra("locationId", cacheOptions.location.getKey());
                }
                // Static hand-off to the activity, set before startActivity so it is in place when
                // the activity starts.
                FeedbackActivity.weakContext = new WeakReference(cacheOptions.context);
                FeedbackActivity.finishCallback = cacheOptions.finishCallback;
                cacheOptions.context.startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
        return false;
    }

    public void start2(Player player, String host, String protocolPrefix, byte defaultQuality, boolean isLiveStream) {
        try {
            if (SdkState.paused) return;
            // Tracks playback under the session's own contentId.
            startWithPlayer(player, contentId, host, protocolPrefix, defaultQuality, isLiveStream);
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
    }

    public void startWithPlayer(Player player, String videoId, String host, String protocolPrefix, byte defaultQuality, boolean isLiveStream) {
        try {
            if (SdkState.paused) return;
            // One playback per session: a non-null heartbeatExecutor makes this a logged no-op
            // until stopSession.
            if (SdkState.service != null && heartbeatExecutor == null) {
                // The reporter and every sampled value are reset, so nothing carries over from an
                // earlier playback.
                delegate = new PlaybackReporter(this);
                delegate.startPlayback(videoId, host, protocolPrefix, defaultQuality, (short) -1, isLiveStream);
                active = true;
                perceptionPending = true;
                locationPending = true;
                ended = false;
                duration = 0;
                position = 0;
                bufferedPercentage = 0;
                bitrate = -1;
                height = -1;
                // The shared timer is reset under its lock, which also clears this session's
                // running flag.
                TimeAccumulator timeAccumulator = NetworkMeasurementCollector.timeBase;
                synchronized (timeAccumulator) {
                    timeAccumulator.total = 0;
                    timeAccumulator.startedAt = 0L;
                    timerRunning = false;
                }
                playbackState = Player.STATE_IDLE;
                delegate.onPlaybackStart();
                playerRef = new WeakReference<>(player);
                // Ticks come from an executor thread but are posted to the player's application
                // looper, the thread on which the player must be accessed.
                final Handler handler = new Handler(player.getApplicationLooper());
                if (SdkState.service != null) {
                    heartbeatExecutor = new ScheduledThreadPoolExecutor(1);
                    heartbeatExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
                    heartbeatExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
                    // The first tick comes after one second, then one every second.
                    heartbeatExecutor.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!SdkState.paused) {
                                        Player player = getPlayer();
                                        // Once the weak reference is cleared, the tick stops the
                                        // heartbeat and reports the stop itself, so stopSession
                                        // later finds no reporter.
                                        if (player == null) {
                                            if (heartbeatExecutor != null) {
                                                heartbeatExecutor.shutdown();
                                                heartbeatExecutor = null;
                                            }
                                            if (delegate != null) {
                                                delegate.onPlaybackStop(duration, position);
                                                delegate = null;
                                            }
                                        } else if (delegate != null) {
                                            bufferedPercentage = player.getBufferedPercentage();
                                            duration = player.getDuration();
                                            position = player.getCurrentPosition();
                                            delegate.onBufferingUpdate(bufferedPercentage, duration, position);
                                            PlayerEventsHandler.reportTrackQuality(player, SdkState.bitrateSelector.getContentType(videoId), delegate);
                                        }
                                    }
                                }
                            });
                        }
                    }, 1000, 1000, TimeUnit.MILLISECONDS);

                    // The listener is kept so that stopSession can remove it.
                    playerListener = PlayerEventsHandler.createListener(player, this);
                    player.addListener(playerListener);
                    SdkState.bandwidthTracker.startTracking();
                }
            } else {
                AppLog.debug("VigoSession", "start(): init() was not called or start was called twice without stop()");
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
    }

    /**
     * Works like startWithPlayer but without a Player: a PollCallback supplies the figures through
     * HandlerPoster every second. It returns a SessionHandle in every case, including a paused SDK
     * or a repeated start.
     */
    public SessionHandle startWithCallback(String host, String protocolPrefix, byte quality, boolean isLiveStream, PollCallback callback, Handler mainHandler) {
        try {
            if (SdkState.paused) return new SessionHandle(this);
            synchronized (lock) {
                if (SdkState.service != null && heartbeatExecutor == null) {
                    // Lets stopSession report the stop even though getPlayer() stays null.
                    noPlayerStarted = true;
                    delegate = new PlaybackReporter(this);
                    delegate.startPlayback(contentId, host, protocolPrefix, quality, (short) -1, isLiveStream);
                    active = true;
                    perceptionPending = true;
                    locationPending = true;
                    duration = 0;
                    position = 0;
                    bufferedPercentage = 0;
                    bitrate = -1;
                    height = -1;
                    TimeAccumulator timeAccumulator = NetworkMeasurementCollector.timeBase;
                    synchronized (timeAccumulator) {
                        timeAccumulator.total = 0;
                        timeAccumulator.startedAt = 0L;
                        timerRunning = false;
                    }
                    playbackState = Player.STATE_IDLE;
                    delegate.onFakePlaybackStart();
                    // A reference to null keeps getPlayer() null for the whole playback.
                    playerRef = new WeakReference<>(null);
                    if (SdkState.service != null) {
                        heartbeatExecutor = new ScheduledThreadPoolExecutor(1);
                        heartbeatExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
                        heartbeatExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
                        heartbeatExecutor.scheduleAtFixedRate(new HandlerPoster(this, mainHandler, callback), 1000, 1000, TimeUnit.MILLISECONDS);
                    }
                } else {
                    AppLog.debug("VigoSession", "start(): init() was not called or start was called twice without stop()");
                }
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
        return new SessionHandle(this);
    }


    /**
     * Ids come from a counter read and incremented under the sessions lock, so each registered
     * session gets a distinct id starting at 0. When the SDK is already paused, the session is not
     * registered and keeps id 0 and an empty contentId.
     */
    public VigoSession(String videoId, Map<String, String> extras) {
        try {
            if (SdkState.paused) return;
            this.extras = extras;
            this.contentId = videoId;
            synchronized (SdkState.sessions) {
                sessionId = sessionCounter;
                ++sessionCounter;
                SdkState.sessions.append(sessionId, this);
            }
        } catch (Throwable e) {
            SdkState.paused = true;
            AppLog.debug("VigoSession", e.getMessage());
        }
    }

}
