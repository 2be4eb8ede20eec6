/*
 * Shows one video, passed in the intent as a parcelable, in a VideoDetailsFragment under a toolbar
 * titled with the videos label, and routes activity results to that fragment.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.VideoDetailsFragment;

/** A video with its likes and comments. */
public class VideoDetailsActivity extends BaseActivity {

    private VideoDetailsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_videos));
        fragment = showFragment(savedInstanceState, VideoDetailsFragment.newInstance(getIntent().getParcelableExtra("extra.VIDEO")), "VideoDetailsFragment");
    }
}
