/*
 * Feeds a YouTube player's events into a Vigo analytics session. startPlayback opens the session
 * with a poll callback and then attaches a player listener; both share three atomic holders for
 * buffered percentage, duration and position, which the listener writes and the callback reads.
 * Player state changes are mapped to the SDK's state enum and reported, together with start, seek,
 * error and quality events.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import state.PlayerState;

import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import vigo.sdk.VigoSession;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

public class PlayerBridge {

    public static void startPlayback(VigoSession vigoSession, String title, String videoId, byte b,
            YouTubePlayer vkPlayer, final Looper looper) {

        // Each holder starts at -1, the value the poll callback hands back until the player has
        // sent its first duration, fraction or second.
        AtomicInteger bufferingProgress = new AtomicInteger(-1);
        AtomicLong duration = new AtomicLong(-1);
        AtomicLong currentPosition = new AtomicLong(-1);

        // The session is opened before the listener is attached, so any poll made before the first
        // player event sees -1 in all three holders.
        playback.SessionHandle sessionHandle = vigoSession.startWithCallback(title, videoId, b,
                false,
                new playback.PollCallback() {
                    // This player gives no bitrate data, so the map is null and the bitrate is -1.
                    @Override
                    public TreeMap<Integer, Integer> getBitrateMap() {
                        return null;
                    }

                    @Override
                    public int getBitrate() {
                        return -1;
                    }

                    @Override
                    public int getBufferedPercentage() {
                        return bufferingProgress.get();
                    }

                    @Override
                    public long getDuration() {
                        return duration.get();
                    }

                    @Override
                    public long getCurrentPosition() {
                        return currentPosition.get();
                    }
                },
                new Handler(looper));


        // From here on, player callbacks update the holders that the poll callback above reads.
        vkPlayer.addListener(createListener(sessionHandle, bufferingProgress, duration, currentPosition));
    }

    /**
     * Builds the listener that turns player events, given in seconds and fractions, into
     * milliseconds and percentages and passes them to the session handle.
     */
    private static YouTubePlayerListener createListener(final playback.SessionHandle sessionHandle, final AtomicInteger bufferingProgress,
                                      final AtomicLong duration, final AtomicLong currentPosition) {

        return new AbstractYouTubePlayerListener() {
            @Override
            public void onVideoDuration(YouTubePlayer player, float v) {
                super.onVideoDuration(player, v);
                // Seconds to milliseconds, truncated: 212.75 s becomes 212750.
                duration.set((long) (v * 1000.0f));
            }

            @Override
            public void onVideoLoadedFraction(YouTubePlayer player, float v) {
                super.onVideoLoadedFraction(player, v);
                // Fraction to whole percent, truncated: 0.437 becomes 43, 1.0 becomes 100.
                bufferingProgress.set((int) (v * 100.0f));
            }

            @Override
            public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState state) {
                super.onStateChange(player, state);
                Log.d("VigoPlayerL", "here onStateChange: " + state.name());

                PlayerState playerState;
                boolean isBuffering;

                // UNSTARTED also reports a session start before the state report below; PAUSED and
                // cued both map to ready without buffering, PLAYING maps to ready with the
                // buffering flag set, and any unlisted state falls to idle.
                switch (state) {
                    case UNSTARTED:
                        sessionHandle.reportStart(duration.get(), currentPosition.get());
                        playerState = PlayerState.STATE_READY;
                        isBuffering = true;
                        break;
                    case VIDEO_CUED:
                    case PAUSED:
                        playerState = PlayerState.STATE_READY;
                        isBuffering = false;
                        break;
                    case BUFFERING:
                        playerState = PlayerState.STATE_BUFFERING;
                        isBuffering = true;
                        break;
                    case PLAYING:
                        playerState = PlayerState.STATE_READY;
                        isBuffering = true;
                        break;
                    case ENDED:
                        playerState = PlayerState.STATE_ENDED;
                        isBuffering = false;
                        break;
                    case UNKNOWN:
                    default:
                        playerState = PlayerState.STATE_IDLE;
                        isBuffering = false;
                        break;
                }

                // Every state change, whichever branch was taken, ends in one state report
                // carrying the latest duration, position and buffered percentage.
                sessionHandle.reportState(isBuffering, playerState, duration.get(), currentPosition.get(), bufferingProgress.get());
            }

            @Override
            public void onError(YouTubePlayer player, PlayerConstants.PlayerError error) {
                super.onError(player, error);
                // The player error arrives as an enum, so its name is wrapped in an exception to
                // fit the report call.
                sessionHandle.reportError(new RuntimeException(error.name()));
            }

            @Override
            public void onReady(YouTubePlayer player) {
                super.onReady(player);
            }

            @Override
            public void onCurrentSecond(YouTubePlayer player, float v) {
                super.onCurrentSecond(player, v);
                // Example: with 10000 ms stored, a next second of 10.25 is a 250 ms step and no
                // seek, while 30.0 is a 20000 ms jump and a seek report; the first callback
                // compares against -1, so a start at 5 s already counts as a seek.
                long timeMs = (long) (v * 1000.0f);
                // a position jump of more than 500 ms is reported as a seek
                if (Math.abs(timeMs - currentPosition.get()) > 500) {
                    sessionHandle.reportSeek(-1, timeMs, duration.get(), timeMs);
                }
                // The position is stored after the check, so each callback compares against the
                // one before it.
                currentPosition.set(timeMs);
            }

            @Override
            public void onVideoId(YouTubePlayer player, String s) {
                super.onVideoId(player, s);
            }

            @Override
            public void onPlaybackRateChange(YouTubePlayer player, PlayerConstants.PlaybackRate value) {
                super.onPlaybackRateChange(player, value);
            }

            @Override
            public void onPlaybackQualityChange(YouTubePlayer player, PlayerConstants.PlaybackQuality quality) {
                super.onPlaybackQualityChange(player, quality);
                // playback quality as vertical resolution
                short qualityInt = -1;
                // qualityInt starts at -1, which any quality not listed keeps; UNKNOWN sets -2, so
                // the report tells the two apart.
                switch (quality) {
                    case UNKNOWN:
                        qualityInt = -2;
                        break;
                    case SMALL:
                        qualityInt = 240;
                        break;
                    case MEDIUM:
                        qualityInt = 360;
                        break;
                    case LARGE:
                        qualityInt = 480;
                        break;
                    case HD720:
                        qualityInt = 720;
                        break;
                    case HD1080:
                        qualityInt = 1080;
                        break;
                    case HIGH_RES:
                        qualityInt = 1440;
                        break;
                    default:
                        break;
                }
                sessionHandle.reportQuality(null, (byte) 100, qualityInt);
            }
        };
    }

}
