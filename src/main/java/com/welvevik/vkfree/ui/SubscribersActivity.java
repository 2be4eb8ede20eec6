package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.communities.CommunityMembersFragment;

/** The members of a community. */
public class SubscribersActivity extends BaseActivity {

    private CommunityMembersFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        fragment = showFragment(savedInstanceState, CommunityMembersFragment.newInstance(getIntent().getIntExtra("extra.GROUP_ID", 0), 0, false), "CommunityMembersFragment");
    }
}
