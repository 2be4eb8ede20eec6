package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.StoriesCameraFragment;

/** Records a story with the camera or picks one from the gallery. */
public class StoryRecorderActivity extends BaseActivity {

    private StoriesCameraFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.app_name));
        fragment = showFragment(savedInstanceState, StoriesCameraFragment.Companion.newInstance(), "StoriesCameraFragment");
    }
}
