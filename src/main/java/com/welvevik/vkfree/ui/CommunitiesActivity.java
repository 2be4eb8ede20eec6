package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.communities.CommunitiesFragment;

/** The account's communities, from the navigation drawer. */
public class CommunitiesActivity extends NavDrawerActivity {

    private CommunitiesFragment fragment;

    @Override
    protected int getSelectedNavId() {
        return 6;
    }

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab.setVisibility(View.GONE);
        fragment = showFragment(savedInstanceState, CommunitiesFragment.newInstance(0, getIntent().getStringExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID"), false), "CommunitiesFragment");
        baseFragment = fragment;
        presenter = fragment;
    }
}
