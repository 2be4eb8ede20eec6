/*
 * Plays one story video with ExoPlayer from a progressive source loaded over OkHttp, and runs a
 * VigoSession alongside each video. bindPlayerView builds the player and attaches it to the
 * PlayerView, so it must run before setVideoUri. setVideoUri then replaces the session, builds the
 * media source, adds a state listener and prepares the player. The listener drives the progress
 * loop: READY posts updateProgress, ENDED reports the finish, and any other state cancels the
 * pending update. Lifecycle callbacks stop the player on pause, resume it on every resume except
 * the first, and stop the session on destroy.
 */
package com.welvevik.vkfree.video

import android.net.Uri
import android.view.View
import com.welvevik.vkfree.TheApp
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener
import app.ui.fragments.BaseFragment
import vigo.sdk.CacheOptions
import vigo.sdk.VigoSession

class StoryPlayerActivity : BaseStoryPlayerActivity(), VideoRendererEventListener {

    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView
    /**
     * The last state recorded by the listener. It is compared with a new ENDED report so that
     * onPlaybackFinished runs only on the change into ENDED.
     */
    private var playbackState = 0
    /**
     * A new session is created for each URI in setVideoUri. It is stopped with stop2 when a new
     * URI replaces it or playback finishes, and with stopWithOptions in onDestroy.
     */
    private var cacheSession: VigoSession? = null
    /**
     * Starts as true so that the first onResume does nothing. Every later resume either resumes
     * playback or reports a resume after the finish.
     */
    private var skipNextResume = true
    /**
     * Seek target in milliseconds, applied on every READY while it is above 0 and reset to 0 on
     * ENDED. The listener reads it with !!, so it must never be set to null.
     */
    private var seekPosition: Long? = 0

    override fun createPlayerConfig(): BaseFragment? {
        return null
    }

    override fun updateProgress() {
        val player = player ?: return
        val progress = getProgressBar()

        if (progress != null) {
            val duration = player.duration
            // The Long millisecond values are narrowed to Int for the ProgressBar. This holds for
            // durations below Int.MAX_VALUE ms, about 24.8 days.
            progress.max = duration.toInt()

            val currentPosition = player.currentPosition
            progress.progress = currentPosition.toInt()
        }

        val state = player.playbackState
        if (state != Player.STATE_IDLE
            && state != Player.STATE_ENDED
        ) {
            var delayMs: Long = 1000
            // The fast 50 ms poll runs only while the video is actually playing, that is
            // playWhenReady is set and the state is READY. Buffering or a paused player polls
            // every 1000 ms.
            if (player.playWhenReady && state == Player.STATE_READY) {
                getLoadingView().visibility = View.GONE
                delayMs = 50
            }
            getProgressHandler().postDelayed(getProgressRunnable(), delayMs)
        }
    }

    override fun setControlsVisibility(visibility: Int) {
        playerView.visibility = visibility
    }

    override fun onPlaybackFinished() {
        // The check comes before the super call, so the session is stopped only while playback is
        // not yet marked finished. Otherwise a second finish report could stop it again.
        if (!isPlaybackFinished()) {
            cacheSession?.stop2()
            cacheSession = null
        }

        super.onPlaybackFinished()
    }

    override fun bindPlayerView(view: View) {
        playerView = view as PlayerView
        player = ExoPlayer.Builder(this).setRenderersFactory(
            DefaultRenderersFactory(
                this
            )
        ).build()
        // The built-in controls are hidden. Progress is shown through the base class's progress
        // bar instead.
        playerView.useController = false
        playerView.requestFocus()
        playerView.player = player
    }

    override fun onVideoInputFormatChanged(format: Format) {
    }

    override fun onDroppedFrames(count: Int, elapsedMs: Long) {
    }

    override fun onVideoDecoderInitialized(
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
    }

    override fun onVideoDisabled(counters: DecoderCounters) {
    }

    override fun onVideoEnabled(counters: DecoderCounters) {
    }

    override fun onDestroy() {
        // On destroy the session is stopped with options that ask for location, rather than with
        // stop2.
        val logOptions = CacheOptions(TheApp.getAppContext()).setAskLocation(true)
        cacheSession?.stopWithOptions(logOptions)
        cacheSession = null

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        if (!isPlaybackFinished()) {
            stopPlayback()
            onPlaybackStopped()
        } else {
            onPausedWhenFinished()
        }
    }

    override fun onResume() {
        super.onResume()

        // The first resume is used up without touching the player. Later ones act depending on
        // whether playback has already finished.
        if (skipNextResume) {
            skipNextResume = false
        } else {
            if (!isPlaybackFinished()) {
                resumePlayback()
            } else {
                onResumedWhenFinished()
            }
        }
    }

    override fun pausePlayback() {
        player?.playWhenReady = false
    }

    override fun startPlayback() {
        player?.playWhenReady = true
    }

    override fun releasePlayer() {
        player?.release()
    }

    override fun stopPlayback() {
        player?.stop()
    }

    override fun setVideoUri(uri: Uri) {
        // The old session is stopped before the new one is made, so only one session follows the
        // player at a time.
        cacheSession?.stop2()
        cacheSession = TheApp.createVigoPlayerSecond()

        val dsf = OkHttpDataSourceFactory(
            TheApp.createHttpClientBuilder().build(),
            Util.getUserAgent(this, "android")
        )
        val mediaSource = ProgressiveMediaSource.Factory(dsf)
            .createMediaSource(MediaItem.fromUri(uri))
        cacheSession?.start2(player, uri.host, uri.scheme + "://", getVideoQuality(), true)

        player?.let {
            it.addListener(object : Player.Listener {
                override fun onLoadingChanged(isLoading: Boolean) {
                }

                override fun onPlayerError(error: PlaybackException) {
                    // A playback error stops the player and is reported as a finish, which also
                    // stops the session through onPlaybackFinished.
                    player!!.stop()
                    onPlaybackFinished()
                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                }

                override fun onPositionDiscontinuity(reason: Int) {
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_READY -> {
                            // Each time the player reaches READY it seeks to seekPosition if that
                            // is positive. Progress updates are then posted.
                            if (seekPosition!! > 0) {
                                player?.seekTo(seekPosition!!)
                            }
                            getProgressHandler().post(getProgressRunnable())
                        }

                        Player.STATE_ENDED -> {
                            seekPosition = 0
                            // The new state is compared with the one stored at the end of the
                            // previous call. This way a repeated ENDED report does not finish
                            // playback twice.
                            if (playbackState != this@StoryPlayerActivity.playbackState) {
                                onPlaybackFinished()
                            }
                        }

                        else -> {
                            // Buffering or idle cancels the pending progress update, and the next
                            // READY posts it again.
                            getProgressHandler().removeCallbacks(getProgressRunnable())
                        }
                    }

                    this@StoryPlayerActivity.playbackState = playbackState
                }
            })

            // playWhenReady is set before prepare, so playback begins as soon as the player
            // reaches READY.
            it.playWhenReady = true
            it.prepare(mediaSource)
        }
    }
}
