/*
 * Hosts MusicFragment in the toolbar layout under the tag "MusicFragment", titled with the music
 * label.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.MusicFragment;

/** Opens the music and radio apps. */
public class MusicActivity extends BaseActivity {

    private MusicFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_music));
        // MusicFragment's factory is reached through its Kotlin Companion, and the instance is
        // kept as the result handler.
        fragment = showFragment(savedInstanceState, MusicFragment.Companion.newInstance(), "MusicFragment");
    }
}
