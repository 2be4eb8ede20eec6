/*
 * Plays one story video through an Android VideoView and keeps the base activity's progress bar
 * and loading view in step with it. bindPlayerView stores the view and registers this class as its
 * error, prepared and completion listener, so it must run before any other method that touches
 * playerView. When the video is prepared it starts playing, starts the progress loop and marks the
 * state READY. Completion marks it ENDED and reports the finish. Pausing saves the position and
 * stops the view, and resuming seeks back to that position unless playback has already finished.
 */
package com.welvevik.vkfree.video

import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.VideoView
import com.google.android.exoplayer2.Player
import app.ui.fragments.BaseFragment

class ICSStoryPlayerActivity : BaseStoryPlayerActivity(), MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    companion object {
    }

    /**
     * Uses ExoPlayer's Player state constants as plain values. In this class only onPrepared sets
     * READY and only onCompletion sets ENDED.
     */
    private var playbackState = Player.STATE_IDLE
    private lateinit var playerView: VideoView
    /**
     * Position in milliseconds, saved in onPause and restored in onResume. It stays 0 until the
     * first pause, so a resume before any pause seeks to the start.
     */
    private var savedPosition: Int = 0

    override fun createPlayerConfig(): BaseFragment? {
        return null
    }

    override fun updateProgress() {
        val progress = getProgressBar()

        if (progress != null) {
            val duration = playerView.duration
            progress.max = duration

            val currentPosition = playerView.currentPosition
            progress.progress = currentPosition
        }

        // While the state is neither IDLE nor ENDED, the method reposts itself. In READY it hides
        // the loading view and polls every 50 ms, otherwise every 1000 ms. Reaching IDLE or ENDED
        // ends the loop.
        if (playbackState != Player.STATE_IDLE
            && playbackState != Player.STATE_ENDED
        ) {
            var delayMs: Long = 1000
            if (playbackState == Player.STATE_READY) {
                getLoadingView().visibility = View.GONE
                delayMs = 50
            }
            getProgressHandler().postDelayed(getProgressRunnable(), delayMs)
        }
    }

    override fun setControlsVisibility(visibility: Int) {
        playerView.visibility = visibility
    }

    override fun bindPlayerView(view: View) {
        playerView = view as VideoView
        playerView.setOnErrorListener(this)
        playerView.setOnPreparedListener(this)
        playerView.setOnCompletionListener(this)
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        handlePlaybackError()

        // Returning true marks the error as handled, so the MediaPlayer does not go on to call
        // onCompletion.
        return true
    }

    override fun onCompletion(mp: MediaPlayer?) {
        playbackState = Player.STATE_ENDED
        onPlaybackFinished()
    }

    override fun onPrepared(mp: MediaPlayer?) {
        playerView.start()
        getProgressHandler().post(getProgressRunnable())
        playbackState = Player.STATE_READY
    }

    override fun onPause() {
        super.onPause()

        if (!isPlaybackFinished()) {
            // The position is read before stopPlayback, because stopping releases the view's
            // player and the position is lost with it.
            savedPosition = playerView.currentPosition
            playerView.stopPlayback()
        }
    }

    override fun onResume() {
        super.onResume()

        if (!isPlaybackFinished()) {
            playerView.seekTo(savedPosition)
            playerView.start()
        }
    }

    override fun pausePlayback() {
        playerView.pause()
    }

    override fun startPlayback() {
        playerView.start()
    }

    override fun releasePlayer() {
    }

    override fun stopPlayback() {
        playerView.stopPlayback()
    }

    override fun setVideoUri(uri: Uri) {
        playerView.setVideoURI(uri)
    }
}
