/*
 * Watches a player on behalf of a VigoSession and turns player callbacks into PlaybackReporter
 * calls. createListener resets the shared bitrate baseline and returns a listener. Each non-empty
 * callback returns early while SdkState.paused is set. Otherwise it reads and updates session
 * flags (ended, perceptionPending, locationPending, playbackState, active) to decide which
 * reporter events to send. On track changes, reportTrackQuality compares the app's received bytes
 * with buffered media time to estimate a bitrate, collects the selected track's bitrate and
 * height, and chooses the pair to report. Loading changes keep a shared counter and accumulated
 * loading time in NetworkMeasurementCollector.
 */
package vigo.sdk;

import android.os.SystemClock;


import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import app.core.ContentType;
import app.util.AppLog;
import kl.TimeAccumulator;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class PlayerEventsHandler {

    /**
     * Baseline for calculateBitrate: the buffered content position in milliseconds and the UID
     * receive byte count at the last accepted sample. Both are static, so every player and session
     * shares them; createListener resets both to zero.
     */
    private static long lastBufferedPosition = 0L;
    private static long lastRxUidBytes = 0L;

    /**
     * Returns an estimated bitrate in bits per second. It returns -1 when there is no player, on
     * the first sample, or when no more than 2000 ms of new content has buffered. Example: 500,000
     * bytes received while the buffer grew by 4000 ms gives 500000*8000/4000 = 1,000,000.
     */
    private static int calculateBitrate(Player player) {
        if (player == null) {
            AppLog.log("VigoPlayerEventsHandler", "player == null");
            return -1;
        }
        // Bytes are counted for the whole app UID, so other traffic from the same app is included
        // in the estimate.
        long currentRxUidBytes = android.net.TrafficStats.getUidRxBytes(SdkState.appUid);
        long currentBufferedPosition = player.getContentBufferedPosition();
        long bufferedPositionDelta = currentBufferedPosition - lastBufferedPosition;

        AppLog.log("VigoPlayerEventsHandler", " rxRxUidBytes = " + lastRxUidBytes + " bufferPosition = " + lastBufferedPosition + " currentUidRxBytes = " + currentRxUidBytes + " currentBufferedPosition = " + currentBufferedPosition);

        int calculatedBitrate = -1;
        // the first sample only records the baseline
        if (0 == lastRxUidBytes) {
            lastRxUidBytes = currentRxUidBytes;
            lastBufferedPosition = currentBufferedPosition;
            return calculatedBitrate;
        }

        // Only buffer growth above 2000 ms is measured. Smaller growth keeps the old baseline, so
        // the next sample covers a longer span.
        if (bufferedPositionDelta > 2000) {
            long rxBytesDelta = currentRxUidBytes - lastRxUidBytes;
            // Holds received bytes times 8000, that is bits times 1000, so dividing by the delta
            // in milliseconds gives bits per second.
            long bytesPerMillis = rxBytesDelta * 8000;
            calculatedBitrate = (int) (bytesPerMillis / bufferedPositionDelta);

            AppLog.log("VigoPlayerEventsHandler", "bufferedPositionDelta = " + bufferedPositionDelta + " rxBytesDelta = " + rxBytesDelta + " calculatedBitrate = " + calculatedBitrate);

            lastRxUidBytes = currentRxUidBytes;
            lastBufferedPosition = currentBufferedPosition;
        } else if (bufferedPositionDelta < 0) {
            AppLog.log("VigoPlayerEventsHandler", "Live case: " + "Reset last_buffered_position = " + lastBufferedPosition + " last_rx_uid_bytes = " + lastRxUidBytes);
            lastRxUidBytes = currentRxUidBytes;
            lastBufferedPosition = currentBufferedPosition;
        }
        return calculatedBitrate;
    }

    /**
     * Sends one quality event for the current track. A positive chosen bitrate gives a bitrate
     * change with the height; otherwise a known height gives a height-only update; when both are
     * unknown, nothing is sent.
     */
    public static void reportTrackQuality(
            Player player, ContentType contentId, PlaybackReporter reporter
    ) {
        if (SdkState.paused) {
            return;
        }
        if (player == null) {
            AppLog.log("VigoPlayerEventsHandler", "player == null");
            return;
        }
        if (reporter == null) {
            AppLog.log("VigoPlayerEventsHandler", "delegate == null");
            return;
        }

        int calculatedBitrate = calculateBitrate(player);
        TreeMap<Integer, Integer> trackInfo = collectTrackInfo(player, contentId);
        // selectTrackInfo always returns a one-entry map, so next() always finds an entry.
        Map.Entry<Integer, Integer> selectedTrackInfo = selectTrackInfo(calculatedBitrate, trackInfo).entrySet().iterator().next();
        int currentHeight = selectedTrackInfo.getKey();
        int currentBitrate = selectedTrackInfo.getValue();

        if (currentBitrate > 0) {
            // The bitrate goes to the reporter divided by 1000, so 1,000,000 becomes 1000.
            reporter.onAutoBitrateChange((byte) 0, (short) (currentHeight), currentBitrate / 1000, player.getDuration(), player.getCurrentPosition());
        } else if (currentHeight > 0) {
            AppLog.log("VigoPlayerEventsHandler", "onHeightUpdate currentBitrate = " + currentBitrate + " currentHeight = " + currentHeight);
            reporter.onHeightUpdate((short) currentHeight, player.getDuration(), player.getCurrentPosition());
        }
    }

    /**
     * Returns the selected format of the first track selection that matches the content type, as
     * bitrate to height, with keys sorted by descending bitrate. The map is empty for a null or
     * non-ExoPlayer player, or when nothing matches. Because the loop returns on the first match,
     * the map holds at most one entry, which sends selectTrackInfo down its single-track branch.
     */
    public static TreeMap<Integer, Integer> collectTrackInfo(Player player, ContentType contentId) {

        // The comparator o2 - o1 orders keys from the highest bitrate to the lowest.
        TreeMap<Integer, Integer> trackInfo = new TreeMap<>((o1, o2) -> o2 - o1);
        if (player != null) {
            if (!(player instanceof ExoPlayer)) {
                AppLog.log("VigoPlayerEventsHandler", "player is not Exo");
                return trackInfo;
            }

            ExoPlayer exoPlayer = (ExoPlayer) player;
            TrackSelectionArray trackSelectionArray = exoPlayer.getCurrentTrackSelections();

            Format trackFormat;
            for (int i = 0; i < trackSelectionArray.length; i++) {
                // Selection entries can be null; those are skipped by the check below.
                ExoTrackSelection exoTrackSelection = (ExoTrackSelection) trackSelectionArray.get(i);

                if ((exoTrackSelection != null) && Objects.nonNull(exoTrackSelection) && (null != (trackFormat = exoTrackSelection.getSelectedFormat()))) {
                    AppLog.log("VigoPlayerEventsHandler", "MimeType: " + trackFormat.sampleMimeType + ", Bitrate: " + trackFormat.bitrate + ", Resolution: " + trackFormat.width + "x" + trackFormat.height);
                    AppLog.log("VigoPlayerEventsHandler", "sampleRate " + trackFormat.sampleRate + " bitrate " + (trackFormat.bitrate / 1000) + " height "
                            + trackFormat.height
                    );
                    // audio content takes the track with a sample rate, other content the one without
                    if ((contentId == ContentType.AUDIO) ^ (Format.NO_VALUE == trackFormat.sampleRate)) {
                        // An unknown bitrate or height arrives as Format.NO_VALUE (-1) and is
                        // stored as is; selectTrackInfo treats values that are not positive as
                        // unknown.
                        trackInfo.put(trackFormat.bitrate, trackFormat.height);
                        return trackInfo;
                    }
                }
            }
        }
        return trackInfo;
    }

    // returns a single entry: height -> bitrate
    public static Map<Integer, Integer> selectTrackInfo(int calculatedBitrate, TreeMap<Integer, Integer> trackInfo) {
        // With no tracks, the measured bitrate is returned with height -1. With one track, its
        // bitrate and height replace the defaults only where they are positive. Example: a track
        // of 800000 with height -1 gives height -1 and bitrate 800000.
        int currentBitrate = calculatedBitrate;
        int currentHeight = -1;
        if (trackInfo != null && trackInfo.size() != 0) {
            if (trackInfo.size() == 1) {
                if (trackInfo.firstEntry().getKey() > 0) {
                    currentBitrate = trackInfo.firstEntry().getKey();
                }
                if (trackInfo.firstEntry().getValue() > 0) {
                    currentHeight = trackInfo.firstEntry().getValue();
                }
            } else if (calculatedBitrate > 0) {
                currentBitrate = -1;

                for (Map.Entry<Integer, Integer> videoTrack : trackInfo.entrySet()) {
                    AppLog.log("VigoPlayerEventsHandler", videoTrack.getKey() + " " + videoTrack.getValue());

                    if (videoTrack.getKey() > 0 && videoTrack.getValue() > 0) {
                        if (calculatedBitrate <= videoTrack.getKey()) {
                            currentBitrate = videoTrack.getKey();
                            currentHeight = videoTrack.getValue();
                        }
                    } else {
                        currentBitrate = calculatedBitrate;
                        currentHeight = -1;
                        break;
                    }
                }
                // No track reached the measured bitrate, so the highest track, which is first in
                // descending order, is used.
                if (-1 == currentBitrate && -1 == currentHeight) {
                    currentBitrate = trackInfo.firstEntry().getKey();
                    currentHeight = trackInfo.firstEntry().getValue();

                    AppLog.log("VigoPlayerEventsHandler", "Selected max trackInfo: " + " currentBitrate " + currentBitrate + " currentHeight " + currentHeight);
                }
                AppLog.log("VigoPlayerEventsHandler", "Selected ranged trackInfo: " + " currentBitrate " + currentBitrate + " calculatedBitrate " + calculatedBitrate + " currentHeight " + currentHeight);
            } else {
                AppLog.log("VigoPlayerEventsHandler", "Can't select right bitrate and height due to unknown calculated bitrate");
                currentBitrate = -1;
                currentHeight = -1;
            }
        }
        return Collections.singletonMap(currentHeight, currentBitrate);
    }

    /**
     * Resetting the static baseline here makes the first bitrate sample after this call only
     * record a baseline. The player argument is used by onTracksChanged and
     * onPlayWhenReadyChanged, while the other callbacks read session.getPlayer().
     */
    public static Player.Listener createListener(
            Player player,
            VigoSession session
    ) {
        lastBufferedPosition = 0L;
        lastRxUidBytes = 0L;
        return new Player.Listener() {
            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                if (SdkState.paused) return;
                AppLog.log("VigoPlayerEventsHandler", "onLoadingChanged: isLoading " + isLoading);
                if (null != session) {
                    TimeAccumulator timeBase = NetworkMeasurementCollector.timeBase;
                    // Under the timeBase lock, sequenceNumber counts loads in progress. The clock
                    // starts when the count goes from 0 to 1, and the elapsed time is added to
                    // total when it returns to 0, so overlapping loads are timed once. Example:
                    // loads start at 1000 and 1500 ms and the last stops at 4000 ms, so total
                    // grows by 3000.
                    synchronized (timeBase) {
                        if (!isLoading) {
                            session.timerRunning = false;
                            if (--NetworkMeasurementCollector.sequenceNumber == 0) {
                                timeBase.total += (int) (SystemClock.elapsedRealtime() - timeBase.startedAt);
                                timeBase.startedAt = 0L;
                            }
                            return;
                        }
                        session.timerRunning = true;
                        if (NetworkMeasurementCollector.sequenceNumber++ == 0) {
                            timeBase.startedAt = SystemClock.elapsedRealtime();
                        }
                    }
                } else {
                    AppLog.log("VigoPlayerEventsHandler", "onLoadingChanged:  session == null");
                }
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                if (SdkState.paused) {
                    return;
                }
                if (null != session) {
                    AppLog.log("VigoPlayerEventsHandler", "onTracksChanged: first_track_selection: " + session.active);
                    // When session.active is set, one track change is skipped. Clearing the flag
                    // afterwards makes every later change report quality, provided a
                    // bitrateSelector exists.
                    if (!session.active) {
                        if (null != SdkState.bitrateSelector) {
                            PlayerEventsHandler.reportTrackQuality(player, SdkState.bitrateSelector.getContentType(session.contentId), session.delegate);
                        }
                    }
                    session.active = false;
                } else {
                    AppLog.log("VigoPlayerEventsHandler", "onTracksChanged:  session == null");
                }
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                if (SdkState.paused) return;
                AppLog.log("VigoPlayerEventsHandler", "onPlayWhenReadyChanged:playWhenReady = " + playWhenReady + " reason = " + reason);
                if (session != null && session.delegate != null && player != null) {
                    // session.ended mirrors playWhenReady, here and in onPlaybackStateChanged, and
                    // the state callbacks use it to tell whether playback is wanted.
                    session.ended = playWhenReady;
                    //playWhenReady actions
                    if (playWhenReady) {
                        session.delegate.onResumePlayback(player.getDuration(), player.getCurrentPosition(), false);
                        if (session.locationPending || session.perceptionPending) {
                            session.locationPending = false;
                            session.perceptionPending = false;
                        }
                    }
                    //pause actions
                    else {
                        // A pause is reported unless perceptionPending is set; in that case this
                        // one pause is swallowed and the flag is cleared.
                        if (!session.perceptionPending) {
                            session.delegate.onPausePlayback(player.getDuration(), player.getCurrentPosition());
                        }
                        session.perceptionPending = false;
                    }
                } else {
                    AppLog.log("VigoPlayerEventsHandler", "onPlayerStateChanged:  session == null or player == null");
                }

            }


            @Override
            public void onPlaybackStateChanged(int state) {
                if (SdkState.paused) return;
                if (null != session) {
                    Player player = session.getPlayer();
                    PlaybackReporter delegate = session.delegate;
                    if (player != null && delegate != null) {
                        session.ended = player.getPlayWhenReady();

                        AppLog.log("VigoPlayerEventsHandler", "onPlayerStateChanged: " + VigoSession.getPlayerStateNameFromCode(state) + " playWhenReady = " + session.ended + " first_time_ready = " + session.perceptionPending + " first_time_buf = " + session.locationPending);

                        switch (state) {
                            case Player.STATE_IDLE:
                                session.duration = 0L;
                                session.position = 0L;
                                session.bufferedPercentage = 0;
                                break;
                            case Player.STATE_READY:
                                // Buffering end is reported only when the state stored at the end
                                // of this method was BUFFERING, so READY coming straight after
                                // IDLE sends nothing. This depends on playbackState being updated
                                // last.
                                if (Player.STATE_BUFFERING == session.playbackState) {
                                    delegate.onBufferingUpdate(player.getBufferedPercentage(), player.getDuration(), player.getCurrentPosition());
                                    delegate.onBufferingEnd(player.getDuration(), player.getCurrentPosition());
                                }
                                // Reaching READY while playback is not wanted and
                                // perceptionPending is still set reports a pause; the flag is
                                // cleared either way.
                                if (!session.ended && session.perceptionPending) {
                                    delegate.onPausePlayback(player.getDuration(), player.getCurrentPosition());
                                }
                                session.perceptionPending = false;
                                break;
                            case Player.STATE_BUFFERING:

                                // Repeated BUFFERING callbacks start buffering only once.
                                if (Player.STATE_BUFFERING != session.playbackState) {
                                    delegate.onBufferingStart(player.getDuration(), player.getCurrentPosition());
                                }
                                // While playback is wanted, buffering also reports a resume.
                                // Otherwise a pause is sent unless locationPending holds, and that
                                // flag is then cleared.
                                if (session.ended) {
                                    delegate.onResumePlayback(player.getDuration(), player.getCurrentPosition(), false);
                                } else {
                                    if (!session.locationPending) {
                                        delegate.onPausePlayback(player.getDuration(), player.getCurrentPosition());
                                    }
                                    session.locationPending = false;
                                }
                                break;
                            case Player.STATE_ENDED:
                                delegate.onPausePlayback(player.getDuration(), player.getCurrentPosition());
                                break;
                            default:
                                break;
                        }
                    } else {
                        AppLog.log("VigoPlayerEventsHandler", "onPlayerStateChanged: player is empty!!!");
                    }
                    // Stored even when the player or delegate is null, so the next call compares
                    // against this state.
                    session.playbackState = state;
                } else {
                    AppLog.log("VigoPlayerEventsHandler", "onPlayerStateChanged:  session == null state = " + state);
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (SdkState.paused) return;
                if (session != null) {
                    Player player = session.getPlayer();
                    PlaybackReporter delegate = session.delegate;
                    // Acts only when the content position differs from session.position. If the
                    // reporter has recorded any buffering, the change is reported as a seek from
                    // the stored position and duration; otherwise it is reported as a heartbeat.
                    if (player != null && delegate != null && session.position != player.getContentPosition()) {
                        if (delegate.getBufferingCount() != 0) {
                            delegate.onSeek(player.getContentPosition(), session.duration, session.position);
                        } else {
                            delegate.onHeartbeat(player.getDuration(), player.getCurrentPosition());
                        }
                    }
                } else {
                    AppLog.log("VigoPlayerEventsHandler", "onPositionDiscontinuity:  session == null");
                }
            }


            @Override
            public void onPlayerError(PlaybackException error) {
                if (SdkState.paused) {
                    return;
                }
                AppLog.log("VigoPlayerEventsHandler", "onPlayerError: ");
                if (null != session) {
                    PlaybackReporter delegate = session.delegate;
                    if (delegate != null) {
                        // No error details are passed on; the reporter gets codes 0 and 0 for
                        // every error.
                        delegate.onError(0, 0);
                    }
                } else {
                    AppLog.log("VigoPlayerEventsHandler", "onPlayerError:  session == null");
                }
            }
        };
    }
}
