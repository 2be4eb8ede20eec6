/*
 * Shows a web page built from the YouTube id passed in the intent, with the video's title from the
 * intent in the toolbar when one is given.
 */
package com.welvevik.vkfree.ui.youtube;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiVideo;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.BaseActivity;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.WebAuthFragment;

/** Plays a video that VK hosts on YouTube, in YouTube's embedded player. */
public class YoutubeActivity extends BaseActivity {

    /**
     * Kept so getResultHandler can return it; null until onCreate runs.
     */
    private WebAuthFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        VKApiVideo video = getIntent().getParcelableExtra("com.welvevik.vkfree.video.EXTRA_VIDEO");
        addTitleView(true, video != null ? video.title : null);
        String id = getIntent().getStringExtra("com.welvevik.vkfree.ui.youtube.EXTRA_YOUTUBE_ID");
        fragment = showFragment(savedInstanceState, WebAuthFragment.newInstance("https://www.youtube.com/embed/" + id,
                false, false, true, false, true), "WebAuthFragment");
    }
}
