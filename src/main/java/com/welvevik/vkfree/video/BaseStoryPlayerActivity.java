package com.welvevik.vkfree.video;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.vk.sdk.api.model.VKApiStory;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.BaseActivity;
import com.welvevik.vkfree.ui.adapter.VKStoriesWithAuthor;

import app.ui.fragments.BaseFragment;
import app.util.AttachmentUtils;

/**
 * Base of the story players: shows the stories of one owner in turn, a photo for a few seconds or a video to its end,
 * with a progress bar over it; a tap skips to the next story and the last one closes the player.
 * A subclass plays the videos with its own player, bound to the layout's player view.
 */
public abstract class BaseStoryPlayerActivity extends BaseActivity {

    private static final int PHOTO_DURATION_MS = 5000;

    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressRunnable = this::updateProgress;
    private final Runnable photoRunnable = new Runnable() {
        @Override
        public void run() {
            photoElapsed += 50;
            progressBar.setProgress(photoElapsed);
            if (photoElapsed >= PHOTO_DURATION_MS) {
                onPlaybackFinished();
            } else {
                progressHandler.postDelayed(this, 50);
            }
        }
    };

    private VKStoriesWithAuthor stories;
    private int position;
    private int photoElapsed;
    private boolean playbackFinished;
    private ImageView photoView;
    private ProgressBar progressBar;
    private View loadingView;
    private BaseFragment playerConfig;

    /** A fragment that gets the results of dialogs shown over the player, or none. */
    protected abstract BaseFragment createPlayerConfig();

    /** Moves the progress bar with the playing video and schedules the next update while it plays. */
    protected abstract void updateProgress();

    protected abstract void setControlsVisibility(int visibility);

    protected abstract void bindPlayerView(View view);

    protected abstract void pausePlayback();

    protected abstract void startPlayback();

    protected abstract void releasePlayer();

    protected abstract void stopPlayback();

    protected abstract void setVideoUri(Uri uri);

    protected int getLayoutResId() {
        return R.layout.activity_story_player;
    }

    @Override
    protected BaseFragment getResultHandler() {
        return playerConfig;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        getSupportActionBar().hide();
        photoView = findViewById(R.id.photo_view);
        progressBar = findViewById(R.id.progress);
        loadingView = findViewById(R.id.loading);
        bindPlayerView(findViewById(R.id.player_view));
        findViewById(R.id.root).setOnClickListener(v -> onPlaybackFinished());
        playerConfig = createPlayerConfig();
        stories = getIntent().getParcelableExtra("com.welvevik.vkfree.EXTRA_STORY");
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        }
        if (stories == null || stories.stories.isEmpty()) {
            finish();
            return;
        }
        showStory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    protected void onDestroy() {
        progressHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    private VKApiStory getStory() {
        return stories.stories.get(position);
    }

    private void showStory() {
        playbackFinished = false;
        progressBar.setProgress(0);
        loadingView.setVisibility(View.VISIBLE);
        VKApiStory story = getStory();
        if (story.video != null) {
            photoView.setVisibility(View.GONE);
            setControlsVisibility(View.VISIBLE);
            setVideoUri(Uri.parse(AttachmentUtils.getVideoFileUrl(story.video)));
        } else {
            setControlsVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            getImageLoader().displayPhoto(story.photo.getBestPhotoUrl(), photoView, 0);
            loadingView.setVisibility(View.GONE);
            photoElapsed = 0;
            progressBar.setMax(PHOTO_DURATION_MS);
            progressHandler.post(photoRunnable);
        }
    }

    /** The story came to its end (or was skipped): the next one shows, after the last the player closes. */
    protected void onPlaybackFinished() {
        playbackFinished = true;
        progressHandler.removeCallbacksAndMessages(null);
        if (getStory().video != null) {
            stopPlayback();
        }
        if (position + 1 < stories.stories.size()) {
            position++;
            showStory();
        } else {
            finish();
        }
    }

    protected void handlePlaybackError() {
        Toast.makeText(this, R.string.error_cannot_play_video, Toast.LENGTH_SHORT).show();
        onPlaybackFinished();
    }

    protected boolean isPlaybackFinished() {
        return playbackFinished;
    }

    protected void resumePlayback() {
        if (getStory().video != null) {
            startPlayback();
            progressHandler.post(progressRunnable);
        } else {
            progressHandler.post(photoRunnable);
        }
    }

    protected void onPlaybackStopped() {
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.removeCallbacks(photoRunnable);
    }

    /** The player went to the background after its last story: nothing is left to stop. */
    protected void onPausedWhenFinished() {
    }

    protected void onResumedWhenFinished() {
    }

    /** The quality of the story's video file: 0 for 240p up to 4 for 1080p. */
    protected byte getVideoQuality() {
        String url = AttachmentUtils.getVideoFileUrl(getStory().video);
        String[] files = {getStory().video.mp4_240, getStory().video.mp4_360, getStory().video.mp4_480,
                getStory().video.mp4_720, getStory().video.mp4_1080};
        for (byte i = 0; i < files.length; i++) {
            if (url != null && url.equals(files[i])) {
                return i;
            }
        }
        return 0;
    }

    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    protected View getLoadingView() {
        return loadingView;
    }

    protected Handler getProgressHandler() {
        return progressHandler;
    }

    protected Runnable getProgressRunnable() {
        return progressRunnable;
    }
}
