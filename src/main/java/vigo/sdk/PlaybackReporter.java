/*
 * Turns player callbacks (start, pause, resume, buffering, seek, quality and height changes,
 * errors, stop) into numbered binary event records and sends them in batches to a notify endpoint.
 * Events collect in one shared event buffer that startPlayback opens with a batch-start section.
 * dispatchEvent either only appends an event or flushes the batch: sendBufferedEvents puts content
 * and session sections in front of it, and sendEvent turns the result into a URI queued on
 * VigoSession.stateHolder. A second queue of pooled playback entries gathers network, signal and
 * transport measurements, always on its last entry. startPlayback must run first, because until a
 * session id exists every event is sent as a continue.
 */
package vigo.sdk;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.SystemClock;

import app.ui.CacheKey;

import app.survey.VigoConfig;

import app.core.Callback;
import fe.EventQueue;
import app.util.AppLog;
import app.core.Measurement;

import app.config.TransportTestConfigsRepository;

import app.transport.test.TestType;

import app.transporttest.TransportTestLauncher;

import java.util.Calendar;
import java.util.UUID;

public class PlaybackReporter {
  private static final String TAG = "VigoDelegate";

  private static final short TYPE_CONTENT_INFORMATION = 2;
  private static final short TYPE_SESSION_INFORMATION = 3;
  private static final short TYPE_EVENT_BATCH_START = 4;
  private static final short TYPE_USERDATA = 12;
  private static final byte USERDATA_FEEDBACK = 1;
  private static final byte QUALITY_ADVISOR_PROTOCOL_VERSION = 1;
  /**
   * Equals Long.MIN_VALUE + 1. A duration with this value is written as 0 and a position with it
   * is written as -1.
   */
  private static final long CONTENT_DURATION_UNKNOWN = -9223372036854775807L;
  private static final int CONTENT_UNKNOWN_CURRENT_POSITION = -1;

  /**
   * Never written as a record type: dispatchEvent turns it into a flush tagged EVENT_CONTINUE.
   */
  private static final byte EVENT_INTERRUPTION = -7;
  private static final byte EVENT_PLAY = 1;
  private static final byte EVENT_BUFFER_START = 2;
  private static final byte EVENT_BUFFER_STOP = 3;
  private static final byte EVENT_PAUSE = 4;
  private static final byte EVENT_RESUME = 5;
  private static final byte EVENT_SEEK = 6;
  private static final byte EVENT_CONTINUE = 7;
  private static final byte EVENT_QUALITY_CHANGE = 8;
  private static final byte EVENT_STOP = 9;
  private static final byte EVENT_ERROR = 10;

  /**
   * Checked by nearly every callback; when false they return without dispatching.
   */
  private boolean qualityAdviserSupported = true;

  private final VigoSession session;

  public PlaybackReporter(VigoSession session) {
    this.session = session;

    // Content ids with this prefix start paused, so onBufferingUpdate ignores them until
    // onPlaybackStart or onResumePlayback clears the flag.
    if (session.contentId.startsWith("5d")) {
      paused = true;
    }
  }

  /**
   * The pending batch, reused across batches; every write to it happens while holding its own
   * lock.
   */
  private final Callback eventBuffer;
  /**
   * Guarded by its own monitor; the measurement methods only change its last entry.
   */
  private final EventQueue<PooledObject> playbackEvents = new EventQueue<>();

  public volatile boolean paused = false;

  private int bufferingCount;
  private int bitrate;

  private volatile String videoId;
  private Integer bufferPercent;
  private int sequenceNumber = 0;
  /**
   * Milliseconds that must pass since the last flush before onBufferingUpdate flushes again;
   * Integer.MAX_VALUE while paused with a pausable heartbeat.
   */
  private int heartbeatInterval = 30000; //30 * 1000
  private String cdnName;
  private String cdnLocation;
  private byte quality;
  private short height = 0;
  private String host;
  private String mediaType;
  private boolean seeking = false;

  private long startTimeMillis; // timestamp in milliseconds when playback started
  private long startElapsedTime; // elapsed time when playback started
  /**
   * Zero means no buffering start is recorded; a nonzero value is written as flag byte 1 in every
   * event record.
   */
  private long bufferingStartTime; // elapsed time when buffering started
  private int timeZoneOffset; // time zone offset in minutes, e.g., for GMT+0300 it will be 180

  private boolean fullBufferReached = false;
  boolean finished = false;
  private volatile String sessionId; // playback session id
  private boolean hasError;
  /**
   * Elapsed time of the last flush; setting it to 0 makes the next onBufferingUpdate flush at
   * once, since elapsed minus 0 exceeds the interval.
   */
  private long lastEventTime = 0;

  private volatile boolean buffering = false;

  private boolean heartbeatPausable = true;

  {
    eventBuffer = Callback.obtain();
  }

  /**
   * Adds a feedback userdata section when the session has feedback, then builds the notify URI
   * from content id, session id, batch, queued playback entries, extras and elapsed time. It
   * stamps the URI with wall-clock time and queues it; any exception is logged and the batch is
   * dropped.
   */
  private void sendEvent(Callback data, long elapsed) {
    try {
      String urlString = VigoConfig.getApiUrl() + "/uxzoom/3/notify";

      if (session.isFeedbackAvailable()) {
        AppLog.debug(TAG, "fillPbUrlParams: feedback is ready, adding...");

        Callback userdata = Callback.obtain();
        userdata.startSection(TYPE_USERDATA);
        userdata.putByte(USERDATA_FEEDBACK);
        userdata.endSection();
        userdata.seal();

        data.append(userdata);
        userdata.release();
      }

      Uri.Builder builder = Uri.parse(urlString).buildUpon();

      UriHolder tmp = new UriHolder();
      tmp.uri =
          SdkState.service
              .appendPlaybackParams(
                  builder,
                  session.contentId,
                  sessionId,
                  data,
                  playbackEvents,
                  session.extras,
                  elapsed)
              .build();
      // Wall-clock time, unlike the elapsed-realtime timestamps inside the records.
      tmp.offset = System.currentTimeMillis();
      VigoSession.stateHolder.enqueue(tmp);

    } catch (Exception exception) {
      AppLog.error(TAG, "Error sending vigo event", exception);
    }
  }

  /**
   * Writes the content section from the current reporting fields; null strings become "". Bitrate
   * and duration are cast to int, so only values up to Integer.MAX_VALUE keep their value. If any
   * write throws, the buffer is cleared and returned as it is.
   */
  private Callback setupContentInformation(
      byte quality, short height, long bitrate, long duration, String host, String mediaType, String cdnName, String cdnLocation) {
    Callback resultBuffer = Callback.obtain();

    resultBuffer.startSection(TYPE_CONTENT_INFORMATION);

    try {
      AppLog.debug(TAG, "cdn name: " + cdnName + ", cdn location: " +
              cdnLocation + ", host: " + (host != null ? host : "no host"));

      resultBuffer
          .putByte(QUALITY_ADVISOR_PROTOCOL_VERSION) // Protocol version
          .putByte(quality) // Content encoding quality
          .putInt((int) bitrate) // Content encoding bitrate
          .putInt(
              duration == CONTENT_DURATION_UNKNOWN ? 0 : (int) duration) // Content duration
          .putString(host == null ? "" : host) // Content host
          .putShort(height) // Video Height
          .putString(mediaType == null ? "" : mediaType) // Media type
          .putString(cdnName == null ? "" : cdnName) // CDN provider information
          .putString(cdnLocation == null ? "" : cdnLocation) // CDN location information
          .endSection() // End section
          .seal();

      AppLog.debug(TAG, "setupContentInformation: duration " + duration +
              " bitrate " + bitrate + " quality " + quality);
    } catch (Exception exception) {
      resultBuffer.clear();
    }

    return resultBuffer;
  }

  /**
   * Writes one event record and closes its section. Every record has type, pre-incremented
   * sequence number (the first after startPlayback is 1), int timestamp, position, buffer percent
   * times 1,000,000 (45% gives 45,000,000, unknown gives -1), device and app received bytes, time
   * offset, bitrate and a buffering flag. On an exception the whole buffer is cleared, including
   * earlier records of the batch.
   */
  private Callback setupPlaybackEventInformation(
      Callback eventsBuffer, byte eventType, long timestamp, long position) {
    try {
      eventsBuffer
          .putByte(eventType) // Event type
          .putInt(
              ++sequenceNumber) // Event sequence number
          .putInt((int) timestamp) // Event timestamp
          .putInt(
              position == CONTENT_DURATION_UNKNOWN
                  ? CONTENT_UNKNOWN_CURRENT_POSITION
                  : (int) position) // Current position or -1 if not available
          .putInt(bufferPercent != null ? bufferPercent * 1000000 : -1) // Buffered amount or -1 if not available
          .putLong(
              TrafficStats.getTotalRxBytes()) // Total traffic bytes received by the device
          .putLong(TrafficStats.getUidRxBytes(SdkState.appUid)) // Application traffic consumed
          .putInt(
              NetworkMeasurementCollector.getCurrentTimeOffset()) // Time offset
          .putInt(bitrate).putByte(bufferingStartTime != 0 ? (byte) 1 : (byte) 0);

      AppLog.debug(TAG, "setupPlaybackEventInformation: position " + position +
              " bytes " + TrafficStats.getTotalRxBytes() + " bitrate " + bitrate);

      // Runs before the caller zeroes bufferingStartTime. A start at 10,000 ms and a stop at
      // 12,500 ms give a duration of 2,500.
      if (EVENT_BUFFER_STOP == eventType) {
        eventsBuffer
            .putInt(bufferingCount) // Buffering count
            .putInt((int) (timestamp - bufferingStartTime)); // Buffering duration
        AppLog.debug(TAG, "setupPlaybackEventInformation: buffering duration " +
                (int) (timestamp - bufferingStartTime));
      } else if (EVENT_BUFFER_START == eventType) {
        // The counter goes up before it is written, so the first buffering start of a session
        // records 1.
        eventsBuffer.putInt(++bufferingCount);
        AppLog.debug(TAG, "setupPlaybackEventInformation: buffering number " +
                bufferingCount);
      } else if (EVENT_ERROR == eventType) {
        eventsBuffer
                .putString(""); // Error code

        AppLog.debug(TAG, "setupPlaybackEventInformation: buffering number " +
                bufferingCount);
      }

      eventsBuffer.endSection();

      return eventsBuffer;
    } catch (Exception e) {
      eventsBuffer.clear();
    }

    return eventsBuffer;
  }

  /**
   * Session section: playback session id, wall-clock start time and time-zone offset in minutes
   * cast to short.
   */
  private Callback setupSessionInformation() {
    Callback resultBuffer = Callback.obtain();

    resultBuffer.startSection(TYPE_SESSION_INFORMATION);

    try {
      resultBuffer
          .putString(sessionId) // unique sessionId
          .putLong(startTimeMillis) // starttime
          .putShort((short) timeZoneOffset) // time zone offset in minutes
          .endSection()
          .seal(); // End section
    } catch (Exception e) {
      resultBuffer.clear();
    }

    return resultBuffer;
  }

  /**
   * Reads the interval configured for the current videoId. Any failure, null lookups included,
   * falls back to 30,000 ms. onResumePlayback calls it, which undoes the Integer.MAX_VALUE set by
   * onPausePlayback.
   */
  private void updateHeartbeatInterval() {
    try {
      this.heartbeatInterval =
          (int)
              TransportTestConfigsRepository.INSTANCE
                  .getConfigForService(videoId)
                  .getPlaybackSettings()
                  .getHeartbeatInterval();
    } catch (Exception e) {
      this.heartbeatInterval = 30000;
    }
  }

  /**
   * True once the pending batch's position passes 4; interruption flushes are only sent when this
   * holds.
   */
  private boolean hasEnoughEvents() {
    return eventBuffer.position() > 4;
  }

  /**
   * Builds session and content sections outside the lock. Under the lock it records the flush
   * time, appends the final event, seals the batch and joins content, session and batch in that
   * order. It then clears and reopens the buffer so later events start a new batch. Content is
   * built from the fields as they are at flush time. Sending happens after the lock is released.
   */
  private void sendBufferedEvents(byte eventType, long position, long duration, long elapsed) {
    final Callback sessionInfo = setupSessionInformation();
    final Callback contentInfo = setupContentInformation(quality, height, bitrate, duration, host, mediaType, cdnName, cdnLocation);
    final Callback data = Callback.obtain();

    synchronized (eventBuffer) {
      try {
        lastEventTime = elapsed;

        setupPlaybackEventInformation(eventBuffer, eventType, elapsed, position);

        data.append(contentInfo).append(sessionInfo).append(eventBuffer.seal());

        eventBuffer.clear();
        // Without a new batch-start section, the events that follow would have no opening section.
        eventBuffer.startSection(TYPE_EVENT_BATCH_START);
      } catch (Exception ignore) {
      } finally {
        contentInfo.release();
        sessionInfo.release();
      }
    }

    sendEvent(data, elapsed);
  }

  /**
   * A null Uri clears the host. An unchanged host returns early, so no transport test starts.
   * Otherwise the host part is stored and a playback transport test starts for videoId with it,
   * unless tests are disabled. If reading the host throws, the old host is kept and the test still
   * starts.
   */
  public void setHost(Uri host) {
    if (host == null) {
      this.host = null;
    } else {
      try {
        String hostString = host.getHost();
        AppLog.debug(TAG, "setHost: " + hostString);

        if (this.host != null && this.host.equals(hostString)) {
          AppLog.debug(TAG, "oldHost: " + this.host);
          return;
        }

        this.host = hostString;
      } catch (Exception ignore) {
        AppLog.debug(TAG, "attempt to assign to host == null");
      }
    }

    if (!NetworkMeasurementCollector.sendTestsDisabled) {
      TransportTestLauncher.startTest(videoId, this.host, TestType.PLAYBACK_TEST);
    }
  }

  /**
   * Before adding the new entry, closes the current last one. Its registered and inactive
   * measurements are each wrapped in a type-0 section and appended, together with its signals, to
   * its networkInfo. With an empty queue the updater gets null and nothing is closed.
   */
  void addPlaybackEvent(final PooledObject event) {
    try {
      synchronized (playbackEvents) {
        playbackEvents.updateLast(
            new EventQueue.EventUpdater<PooledObject>() {
              @Override
              public PooledObject apply(PooledObject instance) {
                if (instance != null) {
                  AppLog.debug(TAG, "Close to event before add new playback: " + instance);
                  Callback root = Callback.obtain().startSection((short) 0);
                  Callback end = Callback.obtain().startSection((short) 0);
                  root.append(instance.registeredMeasurements);
                  end.append(instance.inactiveMeasurements);
                  root.endSection();
                  end.endSection();
                  instance.networkInfo.append(root);
                  instance.networkInfo.append(end);
                  instance.networkInfo.append(instance.signals);
                  root.release();
                  end.release();

                  return instance;
                }

                return null;
              }
            });

        playbackEvents.add(event);
      }
    } catch (Exception e) {
      AppLog.debug(TAG, "Exception during playback event adding " + e);
    }
  }

  /**
   * Appends the signal to the last entry's signals and closes a section there; nothing happens
   * with no entry, a null signal or null signals.
   */
  void addSignalMeasurement(final Callback signal) {
    try {
      synchronized (playbackEvents) {
        playbackEvents.updateLast(
            new EventQueue.EventUpdater<PooledObject>() {
              @Override
              public PooledObject apply(PooledObject instance) {
                AppLog.debug("PlaybackSignalMeasurement.add", "Adding to event: " + instance);
                if (instance != null) {
                  if (signal != null && instance.signals != null) {
                    instance.signals.append(signal);
                    instance.signals.endSection();
                  }
                  return instance;
                }

                return null;
              }
            });
      }
    } catch (Exception e) {
      AppLog.warn(TAG, "addPlaybackSignalMeasurement: Exception: ", e);
    }
  }

  /**
   * Measurements are keyed by (what, url, type). A repeated key only adds the listener to the
   * existing measurement; a new key gets a pooled Measurement.
   */
  void addMeasurement(
      final byte what, final byte[] url, final byte[] type, final Measurement.Listener listener) {
    try {
      synchronized (playbackEvents) {
        playbackEvents.updateLast(
            new EventQueue.EventUpdater<PooledObject>() {
              @Override
              public PooledObject apply(PooledObject instance) {
                if (instance != null) {
                  CacheKey key = new CacheKey(what, url, type);
                  if (instance.transportMeasurements.containsKey(key)) {
                    instance.transportMeasurements.get(key).listener.add(listener);
                  } else {
                    Measurement newInstance = Measurement.obtain();
                    newInstance.listener = listener;
                    instance.transportMeasurements.put(key, newInstance);
                  }

                  return instance;
                }

                return null;
              }
            });
      }
    } catch (Exception e) {
      AppLog.warn(TAG, "addPlaybackMeasurement: Exception: ", e);
    }
  }

  /**
   * Passes bitrate -1, so onQualityUpdate leaves bitrate at 0.
   */
  public void reportManualQuality(String host, byte profileId, short height) {
    onQualityUpdate(
        session.contentId,
        height,
        -1,
        session.duration,
        session.position,
        host,
        profileId);
  }

  /**
   * Network info goes to registeredMeasurements and cell info to inactiveMeasurements;
   * addPlaybackEvent wraps both when the entry is closed.
   */
  void enrichNetworkInfo(final Callback networkInfo, final Callback cellInfo) {
    try {
      synchronized (playbackEvents) {
        playbackEvents.updateLast(
            new EventQueue.EventUpdater<PooledObject>() {
              @Override
              public PooledObject apply(PooledObject instance) {
                if (instance != null) {
                  AppLog.debug(TAG, "Adding to event: " + instance);
                  if (networkInfo != null) {
                    instance.registeredMeasurements.append(networkInfo);
                  }
                  if (cellInfo != null) {
                    instance.inactiveMeasurements.append(cellInfo);
                  }

                  return instance;
                }

                return null;
              }
            });
      }
    } catch (Exception e) {
      AppLog.warn(TAG, "enrichEventNetworkInfo: Exception: ", e);
    }
  }

  public int getBufferingCount() {
    return bufferingCount;
  }

  public long getStartElapsedTime() {
    return startElapsedTime;
  }

  /**
   * Resets all per-session state and opens the first batch. It must run before the callbacks,
   * because dispatchEvent checks sessionId and every record needs the batch-start section. Calling
   * it again starts a new session with fresh counters.
   */
  public void startPlayback(
      String videoId,
      String url,
      String mediaType,
      byte profileId,
      short height,
      boolean heartbeatPausable) {
    this.videoId = videoId;
    this.sessionId = UUID.randomUUID().toString();
    // The same random id is also stored as the session's userId.
    session.userId = this.sessionId;
    this.eventBuffer.startSection(TYPE_EVENT_BATCH_START);
    this.quality = profileId;
    this.height = height;
    this.mediaType = mediaType;
    this.hasError = false;
    this.lastEventTime = 0;
    this.heartbeatPausable = heartbeatPausable;
    this.sequenceNumber = 0;
    this.bufferingCount = 0;
    this.bufferingStartTime = 0L;
    this.bufferPercent = null;
    this.startTimeMillis = System.currentTimeMillis();
    this.startElapsedTime = SystemClock.elapsedRealtime();
    // getOffset returns milliseconds, so GMT+0300 gives 10,800,000 / 60 / 1000 = 180.
    this.timeZoneOffset = Calendar.getInstance().getTimeZone().getOffset(this.startTimeMillis) / 60 / 1000;
    this.bitrate = 0;

    this.fullBufferReached = false;
    this.finished = false;
    this.seeking = false;

    if (url != null) {
      final Uri host = Uri.parse(url);

      setHost(host);
    } else {
      // With no URL a transport test still starts, with a null host.
      if (!NetworkMeasurementCollector.sendTestsDisabled) {
        TransportTestLauncher.startTest(videoId, null, TestType.PLAYBACK_TEST);
      }
    }
  }

  boolean hasPendingEvents() {
    return playbackEvents.isEmpty();
  }

  /**
   * Ignores a bitrate of -1 or an unchanged one. The quality is taken only while none is set (0).
   * On a height change it first flushes, if there are events, so the flushed batch still carries
   * the old height. Then a continue record is appended.
   */
  public void onAutoBitrateChange(
      byte quality_update, short height_update, int newBitrate,
      long duration, long position) {
    if (!qualityAdviserSupported) return;

    if (newBitrate != -1 && bitrate != newBitrate) {
      if (quality == 0 && quality_update != 0) {
        quality = quality_update;
      }
      if (height_update > 0 && height != height_update) {
        if (hasEnoughEvents()) {
          AppLog.debug(TAG, "onAutoBitrateChange (changed height): newBitrate " + newBitrate +
                  " bufferPct " + bufferPercent + ", quality = " + quality + ", old height = " + height +
                  ", new height = " + height_update + ", quality_update = " + quality_update);
          dispatchEvent(EVENT_INTERRUPTION, position, duration, SystemClock.elapsedRealtime());
        }
        height = height_update;
      }
      bitrate = newBitrate;
      AppLog.debug(TAG, "onAutoBitrateChange: newBitrate " + newBitrate +
              " bufferPct " + bufferPercent + ", quality = " + quality + ", height = " + height +
              ", quality_update = " + quality_update);
      dispatchEvent(EVENT_CONTINUE, position, duration, SystemClock.elapsedRealtime());
    }
  }

  public void onBufferingEnd(long duration, long position) {
    if (!qualityAdviserSupported) return;
    // Without a recorded buffering start there is nothing to close.
    if (bufferingStartTime == 0) return;

    AppLog.debug(TAG, "onBufferingEnd: " + position + " bufferPct " + bufferPercent);

    if (buffering) {
      buffering = false;
      dispatchEvent(EVENT_BUFFER_STOP, position, duration, SystemClock.elapsedRealtime());
      // Zeroed only after dispatch, because the stop record's duration is computed from it.
      bufferingStartTime = 0L;
    }
  }

  /**
   * Only the change from not buffering to buffering emits. The first buffering start of a session
   * flushes; later ones are only appended.
   */
  public void onBufferingStart(long duration, long position) {
    if (!qualityAdviserSupported) return;

    bufferPercent = null;

    AppLog.debug(TAG, "onBufferingStart: " + position + " bufferPct " + bufferPercent);

    if (!buffering) {
      buffering = true;
      bufferingStartTime = SystemClock.elapsedRealtime();
      dispatchEvent(EVENT_BUFFER_START, position, duration, SystemClock.elapsedRealtime());
    }
  }

  /**
   * Flushes when more than heartbeatInterval ms have passed since the last flush, e.g. last
   * 100,000 and now 130,001 with 30,000. It also flushes the first time the buffer reaches 100%. A
   * heartbeat flush below 100% resets fullBufferReached, so a later 100% flushes again.
   */
  public void onBufferingUpdate(int percent, long duration, long position) {
    if (!qualityAdviserSupported || paused) return;

    bufferPercent = percent;
    long elapsed = SystemClock.elapsedRealtime();

    if (heartbeatInterval < elapsed - lastEventTime || (!fullBufferReached && 100 == percent)) {
      fullBufferReached = 100 == percent;
      AppLog.debug(TAG, "onBufferingUpdate: percent " + percent + "%, pos = "
              + position + ", bufferPct " + bufferPercent + ", seqNum " +
              sequenceNumber + " isQualityAdviserSupported " + qualityAdviserSupported);
      dispatchEvent(EVENT_INTERRUPTION, position, duration, elapsed);
    }
  }

  public void onError(int what, int extra) {
    AppLog.debug(TAG, "onError: " + what);

    // Reports at most one error per session; startPlayback resets hasError.
    if (!qualityAdviserSupported || hasError) return;

    hasError = true;
    dispatchEvent(EVENT_ERROR, -1L, -1L,
            SystemClock.elapsedRealtime());
    // Makes the next buffering update flush right away.
    lastEventTime = 0;
  }

  /**
   * Turns on playback on the service without clearing paused and without emitting an event.
   */
  public void onFakePlaybackStart() {
    if (!qualityAdviserSupported) return;

    AppLog.debug(TAG, "onFakePlaybackStart: isQualityAdviserSupported = "
            + qualityAdviserSupported);

    SdkState.service.enablePlayback();
  }

  /**
   * Only appends a continue record; it does not flush or move lastEventTime.
   */
  public void onHeartbeat(long duration, long position) {
    if (!qualityAdviserSupported) return;

    AppLog.debug(TAG, "onHeartbeat: position " + position + ", bufferPct " + bufferPercent);

    dispatchEvent(EVENT_CONTINUE, position, duration, SystemClock.elapsedRealtime());
  }

  /**
   * Not gated by qualityAdviserSupported. The interruption flush goes out before the height
   * changes, so that batch carries the old height.
   */
  public void onHeightUpdate(short height_update, long duration, long position) {
    if (height_update > 0 && height != height_update) {
      AppLog.debug(TAG, "onHeightUpdate (changed height): bufferPct + " + bufferPercent +
              ", height = " + height + ", new height = " + height_update);
      if (hasEnoughEvents()) {
        dispatchEvent(EVENT_INTERRUPTION, position, duration, SystemClock.elapsedRealtime());
      }
      height = height_update;
      dispatchEvent(EVENT_CONTINUE, position, duration, SystemClock.elapsedRealtime());
    }
  }

  public void onQualityUpdate(
      String contentId,
      short height_update,
      int newBitrate,
      long duration,
      long position,
      String host,
      byte quality_update) {
    // Flushes only when a quality was already set (not 0 or -1) and is changing. Going from 3 to 5
    // flushes the batch with quality 3.
    if (qualityAdviserSupported && hasEnoughEvents() && !(quality == quality_update) &&
            quality != 0 && quality != -1) {
      dispatchEvent(EVENT_INTERRUPTION, position, duration, SystemClock.elapsedRealtime());
    }
    if (host == null) {
      setHost(null);
    } else {
      setHost(Uri.parse(host));
    }

    // The bitrate is reset on every quality update and kept only when a positive value is given.
    bitrate = 0;

    if (newBitrate > 0 && newBitrate != 0) {
      bitrate = newBitrate;
    }

    // From an unset quality the new value is adopted, the height only if positive, and a continue
    // is appended. From a set quality a quality-change event is flushed with the new quality and
    // height, even a height that is not positive.
    if (qualityAdviserSupported && quality != quality_update) {
      if (quality == 0 || quality == -1) {
        AppLog.debug(TAG, "UpdateQuality: newBitrate " + newBitrate + " bufferPct " +
                bufferPercent + ", quality = " + quality_update);
        quality = quality_update;
        if (height_update > 0) {
          height = height_update;
        }
        dispatchEvent(EVENT_CONTINUE, position, duration, SystemClock.elapsedRealtime());
      } else {
        AppLog.debug(TAG, "onManualBitrateChange bitrate_change: newBitrate " + newBitrate +
                " bufferPct " + bufferPercent + ", quality = " + quality_update);
        quality = quality_update;
        height = height_update;
        dispatchEvent(EVENT_QUALITY_CHANGE, position, duration, SystemClock.elapsedRealtime());
      }
    }
  }

  /**
   * Only the first pause emits and pauses the bandwidth tracker. If the heartbeat is not pausable,
   * lastEventTime is set to 0 so the first buffering update after resume flushes.
   */
  public void onPausePlayback(long duration, long position) {
    if (!qualityAdviserSupported) return;

    if (!paused) {
      SdkState.bandwidthTracker.pause();
      AppLog.debug(TAG, "onPausePlayback: " + position + " bufferPct = " + bufferPercent +
              " isQualityAdviserSupported " + qualityAdviserSupported);
      dispatchEvent(EVENT_PAUSE, position, duration, SystemClock.elapsedRealtime());
    }

    paused = true;

    if (heartbeatPausable) {
      heartbeatInterval = Integer.MAX_VALUE;
    } else {
      lastEventTime = 0L;
    }
  }

  public void onPlaybackStart() {
    if (!qualityAdviserSupported) return;

    paused = false;

    AppLog.debug(TAG, "onPlaybackStart: isQualityAdviserSupported = " + qualityAdviserSupported);

    SdkState.service.enablePlayback();

    // Sent with position -1 and duration 0, not with the player's values.
    dispatchEvent(EVENT_PLAY, -1L, 0L, SystemClock.elapsedRealtime());

    // Restarts a recorded buffering clock, so the next stop measures only time after play started.
    if (bufferingStartTime != 0) {
      bufferingStartTime = SystemClock.elapsedRealtime();
    }
  }

  /**
   * Sends nothing when stopped while paused. The returned range holds the buffering count, the
   * time of any open buffering (or 0) and the start elapsed time.
   */
  public TimeRange onPlaybackStop(long duration, long position) {
    AppLog.debugFormat(TAG, "onPlaybackStop: duration %d, position %d, %d bufferPct",
            duration, position, bufferPercent);

    if (qualityAdviserSupported && !paused) {
      SdkState.bandwidthTracker.pause();
      dispatchEvent(EVENT_STOP, position, duration,
          SystemClock.elapsedRealtime());
      lastEventTime = 0L;
      SdkState.service.clearState();
    }

    return new TimeRange(bufferingCount,
        bufferingStartTime > 0 ? SystemClock.elapsedRealtime() - bufferingStartTime : 0,
        startElapsedTime);
  }

  /**
   * A real resume emits and resumes the tracker; reset only resumes the tracker. The flag and
   * heartbeat interval are restored in both cases.
   */
  public void onResumePlayback(long duration, long position, boolean reset) {
    if (qualityAdviserSupported) {
      if (paused) {
        AppLog.debug(TAG, "onResumePlayback: " + position + " bufferPct " + bufferPercent);
        dispatchEvent(EVENT_RESUME, position, duration, SystemClock.elapsedRealtime());
        SdkState.bandwidthTracker.resume();
      } else if (reset) {
        SdkState.bandwidthTracker.resume();
      }
    }
    paused = false;
    updateHeartbeatInterval();
  }

  /**
   * If a buffering start is recorded, closes any open buffering with a stop at the old position.
   * It then appends a continue at the old position and a seek at the target. After that it opens a
   * new buffering at the target, which is only appended because bufferingCount is already above 0.
   */
  public void onSeek(float seekPosition, long duration, long pos) {
    AppLog.debug(TAG, "onSeek: offset " + seekPosition + " bufferPct " +
            bufferPercent + ", duration " + duration + ", position " + pos + ", host " + host);

    if (!qualityAdviserSupported) return;

    if (bufferingStartTime != 0) {
      AppLog.debug(TAG, "onBufferingEnd (in Seek): " + pos + " bufferPct " + bufferPercent);

      if (buffering) {
        buffering = false;
        dispatchEvent(EVENT_BUFFER_STOP, pos, duration, SystemClock.elapsedRealtime());
        bufferingStartTime = 0L;
      }
      seeking = true;
    }

    dispatchEvent(EVENT_CONTINUE, pos, duration, SystemClock.elapsedRealtime());
    bufferPercent = null;
    // The float cast drops any fractional part.
    long newPosition = (long) seekPosition;
    dispatchEvent(EVENT_SEEK, newPosition, duration, SystemClock.elapsedRealtime());

    if (seeking) {
      AppLog.debug(TAG, "onBufferingStart (after Seek): " + newPosition + " bufferPct " + bufferPercent);
      if (!buffering) {
        bufferingStartTime = SystemClock.elapsedRealtime();
        buffering = true;
        dispatchEvent(EVENT_BUFFER_START, newPosition, duration, bufferingStartTime);
      }
      seeking = false;
    }
  }

  /**
   * Without a session id every type becomes a continue and is only appended. Play, buffer stop,
   * pause, quality change, stop and error always flush.
   */
  public void dispatchEvent(byte eventType, long position, long duration, long elapsed) {
    if (sessionId == null) {
      eventType = EVENT_CONTINUE;
    }
    switch (eventType) {
      case EVENT_INTERRUPTION:
        // An interruption flushes the pending batch as a continue event
        sendBufferedEvents(EVENT_CONTINUE, position, duration, elapsed);
        return;
      case EVENT_BUFFER_START:
        // Only the first buffering start of a session flushes.
        if (bufferingCount == 0) {
          sendBufferedEvents(eventType, position, duration, elapsed);
          return;
        }
        break;
      case EVENT_PLAY:
      case EVENT_BUFFER_STOP:
      case EVENT_PAUSE:
      case EVENT_QUALITY_CHANGE:
      case EVENT_STOP:
      case EVENT_ERROR:
        sendBufferedEvents(eventType, position, duration, elapsed);
        return;
      default:
        break;
    }

    // Remaining events are only appended to the current batch
    synchronized (eventBuffer) {
      // Appends under the same lock sendBufferedEvents uses, so a record never lands between
      // sealing and clearing.
      setupPlaybackEventInformation(eventBuffer, eventType, elapsed, position);
    }
  }
}
