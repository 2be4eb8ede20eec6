/*
 * Hosts FriendsFragment in mode 3, the mode NewChatActivity uses for picking one friend. It passes
 * the int extra "extra.EXTRA_SEX", 0 when absent, among otherwise null or fixed arguments.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.FriendsFragment;

/** Picks a friend of the given sex (the partner in the profile editor) and returns it. */
public class SelectPartnerActivity extends BaseActivity {

    private FriendsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        // Returns the hosted fragment as the result handler.
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_friends));
        fragment = showFragment(savedInstanceState, FriendsFragment.newWithArgs(0, null, false, 3, null, null, null,
                getIntent().getIntExtra("extra.EXTRA_SEX", 0), null, null, null), "FriendsFragment");
    }
}
