/*
 * Hosts a friends list for choosing the members of a new chat, while the toolbar subtitle shows
 * how many friends are chosen.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.FriendsFragment;

/** Picks the friends of a new chat; the toolbar counts the picked ones. */
public class CreateChatActivity extends BaseActivity {

    private FriendsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_friends));
        fragment = showFragment(savedInstanceState, FriendsFragment.newByTypeAndPadding(0, null, false, 2), "FriendsFragment");
    }

    /**
     * A count of 3 shows "3", while 0 or less clears the subtitle instead of showing a zero.
     */
    public void setSelectedCount(int count) {
        getSupportActionBar().setSubtitle(count > 0 ? String.valueOf(count) : null);
    }
}
