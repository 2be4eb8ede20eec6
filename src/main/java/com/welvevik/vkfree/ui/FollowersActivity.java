/*
 * Lists the followers of the user in extra.EXTRA_USER_ID, which is 0 when absent, through user
 * list type 3; the list also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.UserListFragment;

/** The followers of a user. */
public class FollowersActivity extends BaseActivity {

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
        fragment = showFragment(savedInstanceState, UserListFragment.newInstance(3, getIntent().getIntExtra("extra.EXTRA_USER_ID", 0)), "UserListFragment");
    }
}
