package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.ListPages;

import app.ui.fragments.BaseFragment;
import app.communities.CommunityCountListener;
import app.communities.CommunityMembersFragment;

/** The members of a community, and the user's friends among them: a page each, with its count. */
public class SubscribersActivity extends BaseActivity implements CommunityCountListener {

    private ListPages pages;

    @Override
    protected BaseFragment getResultHandler() {
        return (BaseFragment) pages.current();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        int groupId = getIntent().getIntExtra("extra.GROUP_ID", 0);
        pages = ListPages.show(this, new String[]{getString(R.string.profile_link_subscribers), getString(R.string.navdrawer_item_friends)},
                CommunityMembersFragment.newInstance(groupId, 0, false), CommunityMembersFragment.newInstance(groupId, 0, true));
    }

    /** The count of the user's friends among the members. */
    @Override
    public void onFriendsCountChanged(int count) {
        pages.setCount(1, count);
    }

    /** The count of all the members. */
    @Override
    public void onCommunitiesCountChanged(int count) {
        pages.setCount(0, count);
    }
}
