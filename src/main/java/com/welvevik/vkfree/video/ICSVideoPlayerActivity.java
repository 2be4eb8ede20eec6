/*
 * Plays a video with the platform VideoView and a MediaController that is kept on screen, and a
 * tap anywhere on the root view switches between fullscreen and windowed modes. onCreate wires up
 * the loading button, the touch toggle, the error and prepared listeners and the controller, then
 * sets the URI without starting playback. onPrepared hides the loading button, turns on looping,
 * starts the video and switches to windowed mode. onPause stores the position and stops playback,
 * and onResume seeks back to it when it is positive. startPlayback reloads from the start. Any
 * playback error shows a toast and closes the activity.
 */
package com.welvevik.vkfree.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.BaseActivity2;
import com.github.abdularis.buttonprogress.DownloadButtonProgress;

import app.util.DimensionUtils;
import app.util.AppLog;
import app.ui.fragments.BaseFragment;

/**
 * Плеер с использованием стандартных компонентов
 * Управление на тачи
 * Полноэкранный и оконный режимы
 */
public class ICSVideoPlayerActivity extends BaseActivity2 implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Current display mode; it is written only by applyFullscreen and read by the tap toggle
     * through isFullscreen.
     */
    private boolean fullscreen;
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * Position in milliseconds taken in onPause; 0 means there is nothing to restore, and
     * startPlayback resets it to 0.
     */
    private int savedPosition;

    private DownloadButtonProgress downloadButton;

    /**
     * Both branches call the same two helpers with opposite flags; the field is set last, so
     * isFullscreen reports the mode that was just applied.
     */
    private void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            DimensionUtils.setImmersive(getWindow(), true);
            setBarsVisible(false);
        } else {
            DimensionUtils.setImmersive(getWindow(), false);
            setBarsVisible(true);
        }

        this.fullscreen = fullscreen;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_player_ics;
    }

    @Override
    protected void updateQuality() {
    }

    @Override
    protected void startPlayback() {
        if (videoView != null) {
            // показать индикатор загрузки
            downloadButton.setVisibility(View.VISIBLE);

            // The old playback is stopped before the URI is replaced, and savedPosition is cleared
            // so a later onResume does not seek into the previous position.
            videoView.stopPlayback();
            savedPosition = 0;
            videoView.setVideoURI(getVideoUri());
            videoView.start();
            // A timeout of 0 keeps the controller on screen until it is hidden.
            mediaController.show(0);
        }
    }

    @Override
    protected BaseFragment createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.recordActivityName(getClass());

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

        // The toggle runs only on ACTION_DOWN, so one tap flips the mode once; returning true
        // takes the whole gesture, and any exception from the toggle is swallowed.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        ICSVideoPlayerActivity activity = ICSVideoPlayerActivity.this;
                        setFullscreen(activity, !isFullscreen(activity));
                    } catch (Exception e) {
                        // ignore
                    }
                }
                return true;
            }
        });

        videoView = (VideoView) findViewById(R.id.player_view);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);

        // контроллер всегда виден, "назад" закрывает плеер
        mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    ((Activity) getContext()).finish();
                }
                return super.dispatchKeyEvent(event);
            }

            @Override
            public void show() {
                show(0);
            }
        };
        videoView.setMediaController(mediaController);
        // Only the URI is set here; playback starts in onPrepared once the player is ready.
        videoView.setVideoURI(getVideoUri());
    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        Log.e("ICSPlayerActivity", "Playback failed");
        Toast.makeText(this, R.string.video_playback_failed, Toast.LENGTH_SHORT).show();
        finish();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null) {
            // The position is read before stopPlayback, because stopping releases the underlying
            // player.
            savedPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Looping makes the video restart when it reaches the end.
        mp.setLooping(true);

        // убрать индикатор загрузки и стартовать видео
        downloadButton.setVisibility(View.GONE);
        videoView.start();

        // Each preparation ends in windowed mode, whatever mode the user had chosen before.
        applyFullscreen(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a positive saved position is restored; 0 leaves playback to the prepare path.
        if (savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.skipActivity(getClass());
    }

    /**
     * Static accessors that let the anonymous touch listener read and change the mode.
     */
    static boolean isFullscreen(ICSVideoPlayerActivity activity) {
        return activity.fullscreen;
    }

    static void setFullscreen(ICSVideoPlayerActivity activity, boolean value) {
        activity.applyFullscreen(value);
    }

}
