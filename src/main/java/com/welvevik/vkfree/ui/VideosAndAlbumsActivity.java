/*
 * Shows the video albums of the owner named in the intent in a VideoAlbumsFragment and routes
 * activity results to it.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.VideoAlbumsFragment;

/** The video albums of a user or community. */
public class VideosAndAlbumsActivity extends BaseActivity {

    private VideoAlbumsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_videos));
        // The owner id falls back to 0 when the extra is absent.
        fragment = showFragment(savedInstanceState, VideoAlbumsFragment.newInstance(getIntent().getIntExtra("extra.OWNER_ID", 0)), "VideoAlbumsFragment");
    }
}
