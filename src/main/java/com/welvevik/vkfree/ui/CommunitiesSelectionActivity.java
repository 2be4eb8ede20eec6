/*
 * Lets the user pick a community. It shows a communities list in selection mode, and opening an
 * entry returns that entry's id to the caller and closes the screen.
 */
package com.welvevik.vkfree.ui;

import android.content.Intent;
import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.communities.CommunitiesFragment;
import app.ui.fragments.BaseFragment;

/** Picks one of the communities the account manages; the picked id goes back as extra.RESULT_COMMUNITY_ID. */
public class CommunitiesSelectionActivity extends BaseActivity implements CommunitiesFragment.OnCommunityOpenListener {

    private CommunitiesFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_groups));
        fragment = showFragment(savedInstanceState, CommunitiesFragment.newInstance(0, null, true), "CommunitiesFragment");
    }

    @Override
    public void onCommunityOpen(int communityId) {
        // The id travels in extra.RESULT_COMMUNITY_ID with RESULT_OK, and finishing at once
        // delivers it to the caller. Leaving without a pick gives Android's default canceled
        // result.
        setResult(RESULT_OK, new Intent().putExtra("extra.RESULT_COMMUNITY_ID", communityId));
        finish();
    }
}
