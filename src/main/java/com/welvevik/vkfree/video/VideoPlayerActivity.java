/*
 * Plays a video with ExoPlayer in a PlayerView. onCreate builds the player, starts a VigoSession
 * when the app provides a tracker and the activity has a tracking id, adds a Player.Listener,
 * turns on autoplay and then calls startPlayback. startPlayback chooses an HLS or progressive
 * source over an OkHttp data source and wraps it so that it loops. The loading button is hidden
 * once the player reports STATE_READY, and the controller's visibility switches the window between
 * immersive mode with hidden bars and normal mode with visible bars. onPause records the position
 * and pauses, onResume seeks back to it, and onDestroy releases the player and stops the tracking
 * session.
 */
package com.welvevik.vkfree.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.BaseActivity2;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import app.util.DimensionUtils;

import java.util.List;

import vigo.sdk.CacheOptions;
import vigo.sdk.VigoSession;

import app.ui.fragments.BaseFragment;

/**
 * Плеер с использованием ExoPlayer 2.x
 * Полноэкранный и оконный режимы
 */
public class VideoPlayerActivity extends BaseActivity2 implements VideoRendererEventListener {

    /**
     * Built once in onCreate and released in onDestroy; startPlayback, onPause and onResume expect
     * it to exist in between.
     */
    private ExoPlayer player;
    private PlayerView playerView;

    /**
     * Milliseconds recorded in onPause; onResume seeks only when the value is above 0, and nothing
     * resets it.
     */
    private long resumePosition;

    private DownloadButtonProgress downloadButton;
    private VigoSession playbackTracker;

    /**
     * The quality last reported to the tracker, used by updateQuality to detect a change.
     */
    private byte quality;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void updateQuality() {
        // A report is sent only when a tracker and a tracking id exist and the quality has
        // changed. For example, with 2 stored and getQuality returning 3, the field becomes 3 and
        // bitrateChangeLegacy is called once; a repeated call with 3 sends nothing.
        if (playbackTracker != null && getTrackingId() != null) {
            if (quality != getQuality()) {
                quality = getQuality();
                playbackTracker.bitrateChangeLegacy(getTrackingId(), getQuality());
            }
        }
    }

    @Override
    protected void startPlayback() {
        // Stops the current playback before a new source is prepared on the same player.
        player.stop();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        // A new bandwidth meter and HTTP client are built on every call; the meter is passed to
        // the data source factory.
        OkHttpDataSourceFactory dataSourceFactory = new OkHttpDataSourceFactory(TheApp.createHttpClientBuilder().build(), Util.getUserAgent(this, "android"), bandwidthMeter);

        BaseMediaSource mediaSource;
        // HLS is chosen when the URI text contains "video_hls" or streamFormat equals "hls";
        // TextUtils.equals gives false for a null streamFormat. For example, a URI containing
        // "video_hls" is treated as HLS even when streamFormat is "mp4". Any other URI is loaded
        // as a progressive file.
        if (getVideoUri().toString().contains("video_hls") || TextUtils.equals(streamFormat, "hls")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(getVideoUri()));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(getVideoUri()));
        }
        // LoopingMediaSource repeats the source without end, so playback restarts when the video
        // ends without any repeat-mode setting.
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
        player.prepare(loopingMediaSource);
    }

    @Override
    protected BaseFragment createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadButton = (DownloadButtonProgress) findViewById(R.id.progress);
        downloadButton.addOnClickListener(new DownloadButtonProgress.OnClickListener() {
            @Override
            public void onCancelButtonClick(View view) {
                finish();
            }

            @Override
            public void onFinishButtonClick(View view) {
            }

            @Override
            public void onIdleButtonClick(View view) {
            }
        });

        DefaultRenderersFactory rendersFactory = new DefaultRenderersFactory(this);
        player = new ExoPlayer.Builder(this).setRenderersFactory(rendersFactory).build();

        // The tracking session is bound to the player before any playback starts, and quality is
        // set to the starting value so updateQuality has something to compare against.
        playbackTracker = TheApp.getPlaybackTracker();
        if (playbackTracker != null && getTrackingId() != null) {
            quality = getQuality();
            playbackTracker.start2(player, getTrackingId(), getTrackingData(), quality, true);
        }

        playerView = new PlayerView(this);
        playerView = (PlayerView) findViewById(R.id.player_view);

        // Only the view from the layout gets the player; the controller may be turned off again
        // below when an overlay is present.
        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setPlayer(player);

        // Most callbacks here only forward to the interface defaults; the ones that act are the
        // error handler, which stops the player, and onPlayerStateChanged, which hides the loading
        // button.
        player.addListener(new Player.Listener() {
            @Override
            public void onVolumeChanged(float i) {
                Player.Listener.super.onVolumeChanged(i);
            }

            @Override
            public void onAvailableCommandsChanged(@NonNull Player.Commands commands) {
                Player.Listener.super.onAvailableCommandsChanged(commands);
            }

            @Override
            public void onCues(@NonNull List<Cue> list) {
                Player.Listener.super.onCues(list);
            }

            @Override
            public void onCues(@NonNull CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);
            }

            @Override
            public void onMetadata(@NonNull Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onAudioSessionIdChanged(int i) {
                Player.Listener.super.onAudioSessionIdChanged(i);
            }

            @Override
            public void onAudioAttributesChanged(@NonNull AudioAttributes audioAttributes) {
                Player.Listener.super.onAudioAttributesChanged(audioAttributes);
            }

            @Override
            public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onSurfaceSizeChanged(int i, int i1) {
                Player.Listener.super.onSurfaceSizeChanged(i, i1);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onSeekBackIncrementChanged(long l) {
                Player.Listener.super.onSeekBackIncrementChanged(l);
            }

            @Override
            public void onSeekForwardIncrementChanged(long l) {
                Player.Listener.super.onSeekForwardIncrementChanged(l);
            }

            @Override
            public void onMaxSeekToPreviousPositionChanged(long l) {
                Player.Listener.super.onMaxSeekToPreviousPositionChanged(l);
            }

            @Override
            public void onTrackSelectionParametersChanged(@NonNull TrackSelectionParameters trackSelectionParameters) {
                Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
            }

            @Override
            public void onDeviceInfoChanged(@NonNull DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onDeviceVolumeChanged(int i, boolean b) {
                Player.Listener.super.onDeviceVolumeChanged(i, b);
            }

            @Override
            public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean b) {
                Player.Listener.super.onSkipSilenceEnabledChanged(b);
            }

            @Override
            public void onPositionDiscontinuity(@NonNull Player.PositionInfo positionInfo, @NonNull Player.PositionInfo positionInfo1, int i) {
                Player.Listener.super.onPositionDiscontinuity(positionInfo, positionInfo1, i);
            }

            @Override
            public void onTimelineChanged(@NonNull Timeline timeline, int i) {
                Player.Listener.super.onTimelineChanged(timeline, i);
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int i) {
                Player.Listener.super.onMediaItemTransition(mediaItem, i);
            }

            @Override
            public void onTracksChanged(@NonNull Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }

            @Override
            public void onMediaMetadataChanged(@NonNull MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onPlaylistMetadataChanged(@NonNull MediaMetadata mediaMetadata) {
                Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
            }

            @Override
            public void onIsLoadingChanged(boolean b) {
                Player.Listener.super.onIsLoadingChanged(b);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int i) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
            }

            @Override
            public void onIsPlayingChanged(boolean b) {
                Player.Listener.super.onIsPlayingChanged(b);
            }

            // Repeat and shuffle changes are ignored; looping comes from LoopingMediaSource.
            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {

            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                // Stops the player through the static accessor, because this anonymous class
                // cannot name the field directly.
                getPlayer(VideoPlayerActivity.this).stop();
            }

            @Override
            public void onPlayerErrorChanged(@Nullable PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Only STATE_READY is handled; buffering, idle and ended leave the loading button
                // as it is, so once hidden it stays hidden.
                switch (playbackState) {
                    case Player.STATE_READY:
                        getDownloadButton(VideoPlayerActivity.this).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParams) {

            }
        });

        // Autoplay is set before startPlayback prepares the source, so playback begins as soon as
        // the player is ready.
        player.setPlayWhenReady(true); //autoplay when video is ready to play

        // The inherited overlay field turns off the built-in controller whenever it is non-null.
        if (overlay != null) {
            playerView.setUseController(false);
        }

        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {

            @Override
            public void onVisibilityChange(int visibility) {
                // The bars follow the controller: a visible controller leaves immersive mode and
                // shows the bars, and a hidden one enters immersive mode and hides them.
                if (visibility == View.VISIBLE) {
                    DimensionUtils.setImmersive(getWindow(), false);
                    setBarsVisible(true);
                } else {
                    DimensionUtils.setImmersive(getWindow(), true);
                    setBarsVisible(false);
                }

            }
        });
        // Called last, after the player, the view and the listener are in place, so the first
        // READY state reaches the listener that hides the loading button.
        startPlayback();
    }

    @Override
    public void onDestroy() {
        // After release the player cannot be used again, so no playback call may follow onDestroy.
        super.onDestroy();

        // The ExoPlayer couldn't be used again.
        player.release();

        if (playbackTracker != null) {
            // The tracking session is stopped with cache options built on the application context,
            // with setAskLocation(true).
            CacheOptions cacheOptions = new CacheOptions(TheApp.getAppContext()).setAskLocation(true);
            playbackTracker.stopWithOptions(cacheOptions);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (player != null) {
            // The position is saved and the player is only paused, not stopped, so the prepared
            // source stays loaded for onResume.
            resumePosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without an overlay, each resume leaves immersive mode and shows the bars; the controller
        // visibility listener can switch them again later.
        if (overlay == null) {
            DimensionUtils.setImmersive(getWindow(), false);
            setBarsVisible(true);
        }

        // A positive saved position is restored and playback continues; 0 leaves the player where
        // it is.
        if (resumePosition > 0) {
            player.seekTo(resumePosition);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static accessors used by the anonymous player listener to reach the player and the loading
     * button.
     */
    static ExoPlayer getPlayer(VideoPlayerActivity activity) {
        return activity.player;
    }

    static DownloadButtonProgress getDownloadButton(VideoPlayerActivity activity) {
        return activity.downloadButton;
    }


    /**
     * The VideoRendererEventListener callbacks from here on either do nothing or forward to the
     * interface defaults.
     */
    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }


    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        VideoRendererEventListener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onRenderedFirstFrame(Object output, long renderTimeMs) {
        VideoRendererEventListener.super.onRenderedFirstFrame(output, renderTimeMs);
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }


    @Override
    public void onVideoInputFormatChanged(Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
        VideoRendererEventListener.super.onVideoInputFormatChanged(format, decoderReuseEvaluation);
    }

    @Override
    public void onVideoCodecError(Exception videoCodecError) {
        VideoRendererEventListener.super.onVideoCodecError(videoCodecError);
    }

    @Override
    public void onVideoDecoderReleased(String decoderName) {
        VideoRendererEventListener.super.onVideoDecoderReleased(decoderName);
    }

    @Override
    public void onVideoFrameProcessingOffset(long totalProcessingOffsetUs, int frameCount) {
        VideoRendererEventListener.super.onVideoFrameProcessingOffset(totalProcessingOffsetUs, frameCount);
    }


}
