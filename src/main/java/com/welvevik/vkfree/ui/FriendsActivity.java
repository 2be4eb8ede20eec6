package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.FriendRequestsFragment;
import app.ui.fragments.FriendsFragment;
import app.ui.fragments.FriendsSearchFragment;

/** The friends of a user (the account's when none is given); start tab 1 those online, 2 the mutual ones of a user or the account's incoming friend requests;
 * the drawer's extended search opens the people search with its filters shown. */
public class FriendsActivity extends NavDrawerActivity {

    private BaseFragment fragment;

    @Override
    protected int getSelectedNavId() {
        return 4;
    }

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab.setVisibility(View.GONE);
        String userId = getIntent().getStringExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID");
        int tab = getIntent().getIntExtra("extra.EXTRA_START_TAB", 0);
        if (getIntent().getBooleanExtra("extra.EXTRA_EXTENDED_SEARCH", false)) {
            fragment = showFragment(savedInstanceState, FriendsSearchFragment.newExtendedInstance(null, null, true, 0, null, null, null, null, null, null, true), "FriendsFragment");
        } else if (tab == 2 && userId == null) {
            fragment = showFragment(savedInstanceState, FriendRequestsFragment.newInstance(false), "FriendsFragment");
        } else {
            fragment = showFragment(savedInstanceState, FriendsFragment.newByType(tab == 1 || tab == 2 ? tab : 0, userId), "FriendsFragment");
        }
        baseFragment = fragment;
        presenter = (ScrollableFragment) fragment;
    }
}
