package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.UserListFragment;

/** The users who liked an item. */
public class LikesUserActivity extends BaseActivity {

    private UserListFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        fragment = showFragment(savedInstanceState, UserListFragment.newItemInstance(0, getIntent().getStringExtra("com.welvevik.vkfree.ui.TYPE"), getIntent().getIntExtra("com.welvevik.vkfree.ui.EXTRA_OWNER_ID", 0), getIntent().getIntExtra("com.welvevik.vkfree.ui.EXTRA_ITEM_ID", 0)), "UserListFragment");
    }
}
