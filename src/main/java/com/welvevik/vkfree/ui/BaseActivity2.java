package com.welvevik.vkfree.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vk.sdk.api.model.VKApiDocument;
import com.vk.sdk.api.model.VKApiVideo;

import app.ui.fragments.BaseFragment;
import app.util.AttachmentUtils;

/**
 * Base of the video players: the video (or the video preview of a document) of the intent, its file, quality
 * and host for the playback statistics, and the bars hidden while the video plays full screen.
 */
public abstract class BaseActivity2 extends BaseActivity {

    protected VKApiVideo video;
    protected VKApiDocument document;
    /** "hls" for a live stream. */
    protected String streamFormat;
    /** A view over the video that takes the place of the player controls; none by default. */
    protected View overlay;
    private BaseFragment presenter;

    protected abstract int getLayoutResId();

    protected abstract BaseFragment createPresenter();

    protected abstract void startPlayback();

    protected abstract void updateQuality();

    @Override
    protected BaseFragment getResultHandler() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = getIntent().getParcelableExtra("com.welvevik.vkfree.video.EXTRA_VIDEO");
        document = getIntent().getParcelableExtra("com.welvevik.vkfree.video.EXTRA_DOCUMENT");
        if (video != null && video.live) {
            streamFormat = "hls";
        }
        setContentView(getLayoutResId());
        presenter = createPresenter();
    }

    protected Uri getVideoUri() {
        if (document != null) {
            return Uri.parse(document.preview.video.src);
        }
        return Uri.parse(AttachmentUtils.getVideoFileUrl(video));
    }

    /** The quality of the played file: 0 for 240p up to 4 for 1080p. */
    protected byte getQuality() {
        if (video != null) {
            String url = AttachmentUtils.getVideoFileUrl(video);
            String[] files = {video.mp4_240, video.mp4_360, video.mp4_480, video.mp4_720, video.mp4_1080};
            for (byte i = 0; i < files.length; i++) {
                if (TextUtils.equals(url, files[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** The playback statistics key a video by the host that streams it. */
    protected String getTrackingId() {
        return getVideoUri().getHost();
    }

    protected String getTrackingData() {
        return getVideoUri().getScheme() + "://";
    }

    protected void setBarsVisible(boolean visible) {
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }
}
