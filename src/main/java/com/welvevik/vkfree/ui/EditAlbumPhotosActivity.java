/*
 * Hosts the photo editor for an album. It hands the editor the album parcel from extra.EXTRA_ALBUM
 * and the list of paths from extra.EXTRA_PATHS, and the editor also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.EditAlbumPhotosFragment;

/** Captions and order of the photos of an album. */
public class EditAlbumPhotosActivity extends BaseActivity {

    private EditAlbumPhotosFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.app_name));
        fragment = showFragment(savedInstanceState, EditAlbumPhotosFragment.newInstance(getIntent().getParcelableExtra("extra.EXTRA_ALBUM"), getIntent().getStringArrayListExtra("extra.EXTRA_PATHS")), "EditAlbumPhotosFragment");
    }
}
