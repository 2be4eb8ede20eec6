package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import state.PlayerState;

import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import vigo.sdk.VigoSession;
import xd.e_2;

public class PlayerBridge {

    public static void startPlayback(VigoSession vigoSession, String title, String videoId, byte b,
            e_2 vkPlayer, final Looper looper) {

        AtomicInteger bufferingProgress = new AtomicInteger(-1);
        AtomicLong duration = new AtomicLong(-1);
        AtomicLong currentPosition = new AtomicLong(-1);

        playback.SessionHandle sessionHandle = vigoSession.startWithCallback(title, videoId, b,
                false,
                new playback.PollCallback() {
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


        vkPlayer.c(createListener(sessionHandle, bufferingProgress, duration, currentPosition));
    }

    private static yd.d_2 createListener(final playback.SessionHandle sessionHandle, final AtomicInteger bufferingProgress,
                                      final AtomicLong duration, final AtomicLong currentPosition) {

        return new yd.a_2() {
            @Override
            public void c0(e_2 player, float v) {
                super.c0(player, v);
                duration.set((long) (v * 1000.0f));
            }

            @Override
            public void g0(e_2 player, float v) {
                super.g0(player, v);
                bufferingProgress.set((int) (v * 100.0f));
            }

            @Override
            public void V(e_2 player, xd.d_2 state) {
                super.V(player, state);
                Log.d("VigoPlayerL", "here onStateChange: " + state.name());

                PlayerState playerState;
                boolean isBuffering;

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

                sessionHandle.reportState(isBuffering, playerState, duration.get(), currentPosition.get(), bufferingProgress.get());
            }

            @Override
            public void t(e_2 player, xd.c_2 error) {
                super.t(player, error);
                sessionHandle.reportError(new RuntimeException(error.name()));
            }

            @Override
            public void P(e_2 player) {
                super.P(player);
            }

            @Override
            public void l0(e_2 player, float v) {
                super.l0(player, v);
                long timeMs = (long) (v * 1000.0f);
                // a position jump of more than 500 ms is reported as a seek
                if (Math.abs(timeMs - currentPosition.get()) > 500) {
                    sessionHandle.reportSeek(-1, timeMs, duration.get(), timeMs);
                }
                currentPosition.set(timeMs);
            }

            @Override
            public void F(e_2 player, String s) {
                super.F(player, s);
            }

            @Override
            public void j(e_2 player, xd.b_2 value) {
                super.j(player, value);
            }

            @Override
            public void Q(e_2 player, xd.a_2 quality) {
                super.Q(player, quality);
                // playback quality as vertical resolution
                short qualityInt = -1;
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
