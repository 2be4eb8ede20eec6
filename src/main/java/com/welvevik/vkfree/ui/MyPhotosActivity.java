package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;

import com.welvevik.vkfree.R;

import api.IntentFactory;
import app.prefs.GeneralPrefs;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.AlbumsFragment;

/** The photo albums of the account, or of the user or community in the extras. */
public class MyPhotosActivity extends NavDrawerActivity implements AlbumsFragment.AlbumsListener {

    private AlbumsFragment fragment;

    @Override
    protected int getSelectedNavId() {
        return 8;
    }

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the fab adds an album to the account's own albums, opened with no user in the extras
        if (getIntent().hasExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID")) {
            fab.setVisibility(View.GONE);
        }
        fragment = showFragment(savedInstanceState, AlbumsFragment.newInstance(getIntent().getIntExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID", Integer.parseInt(GeneralPrefs.getActiveUserId()))), "AlbumsFragment");
        baseFragment = fragment;
        presenter = fragment;
    }

    @Override
    public void onAlbumSelected(VKApiPhotoAlbum album, ImageView cover, boolean addAlbum) {
        startActivity(IntentFactory.openPhotoAlbum(album));
    }

    @Override
    public void onPhotoSelected(VKApiPhotoAlbum album, VKApiPhoto photo, int position, ImageView cover) {
        startActivity(IntentFactory.openPhotoGallery(null, album, photo, position));
    }
}
