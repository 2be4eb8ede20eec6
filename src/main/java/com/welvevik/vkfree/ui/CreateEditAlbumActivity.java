/*
 * Hosts the album form and hands it the album parcel from extra.EXTRA_ALBUM and the group id from
 * extra.EXTRA_GROUP_ID, which is 0 when absent. The form also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.CreateEditAlbumFragment;

/** Creates a photo album or edits one. */
public class CreateEditAlbumActivity extends BaseActivity {

    private CreateEditAlbumFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.app_name));
        // A missing album extra reaches the fragment as null.
        fragment = showFragment(savedInstanceState, CreateEditAlbumFragment.newInstance(getIntent().getParcelableExtra("extra.EXTRA_ALBUM"), getIntent().getIntExtra("extra.EXTRA_GROUP_ID", 0)), "CreateEditAlbumFragment");
    }
}
