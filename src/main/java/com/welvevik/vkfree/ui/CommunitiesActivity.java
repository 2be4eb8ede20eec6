package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.ListPages;

import app.ui.fragments.BaseFragment;
import app.communities.CommunitiesFragment;
import app.communities.CountersHost;
import app.communities.FriendRequestsFragment;
import app.communities.TypeCountListener;

/** The account's communities, its events and its invitations, from the navigation drawer: a page each, with its count. */
public class CommunitiesActivity extends NavDrawerActivity implements TypeCountListener, CountersHost {

    private CommunitiesFragment fragment;
    private CommunitiesFragment events;
    private ListPages pages;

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
        String userId = getIntent().getStringExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID");
        fragment = CommunitiesFragment.newInstance(0, userId, false);
        events = CommunitiesFragment.newInstance(1, userId, false);
        pages = ListPages.show(this, new String[]{getString(R.string.navdrawer_item_groups), getString(R.string.label_events),
                getString(R.string.label_invitations)}, fragment, events, FriendRequestsFragment.newInstance());
        baseFragment = fragment;
        presenter = fragment;
    }

    /** The count of the communities; the account's events come from the communities it just loaded. */
    @Override
    public void onGroupsCountChanged(int count) {
        pages.setCount(0, count);
        events.loadIfEmpty();
    }

    /** The count of the events. */
    @Override
    public void onEventsCountChanged(int count) {
        pages.setCount(1, count);
    }

    /** The count of the invitations to communities, on their page and on the drawer's communities item. */
    @Override
    public void setFriendRequestsCount(int count) {
        pages.setCount(2, count);
        setGroupsCount(count);
    }
}
