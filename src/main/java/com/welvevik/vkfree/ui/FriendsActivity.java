package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.ListPages;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.FriendRequestsFragment;
import app.ui.fragments.FriendsFragment;
import app.ui.fragments.FriendsSearchFragment;
import app.ui.fragments.HostActivity;
import app.ui.fragments.PageChangeListener;

/** The friends of a user (the account's when none is given) in pages with their counts: all, online, and the mutual ones of a user
 * or the account's incoming and outgoing friend requests; the start tab picks the page. The drawer's extended search opens the
 * people search with its filters shown. */
public class FriendsActivity extends NavDrawerActivity implements PageChangeListener, HostActivity {

    private BaseFragment fragment;
    private ListPages pages;

    @Override
    protected int getSelectedNavId() {
        return 4;
    }

    @Override
    protected BaseFragment getResultHandler() {
        return pages == null ? fragment : (BaseFragment) pages.current();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab.setVisibility(View.GONE);
        String userId = getIntent().getStringExtra("com.welvevik.vkfree.ui.EXTRA_USER_ID");
        if (getIntent().getBooleanExtra("extra.EXTRA_EXTENDED_SEARCH", false)) {
            fragment = showFragment(savedInstanceState, FriendsSearchFragment.newExtendedInstance(null, null, true, 0, null, null, null, null, null, null, true), "FriendsFragment");
            baseFragment = fragment;
            presenter = (ScrollableFragment) fragment;
            return;
        }
        String[] titles = {getString(R.string.navdrawer_item_friends), getString(R.string.label_profile_online),
                getString(userId == null ? R.string.label_friend_requests : R.string.label_friends_mutual), getString(R.string.label_friend_requests_out)};
        pages = userId == null
                ? ListPages.show(this, titles, FriendsFragment.newByType(0, null), FriendsFragment.newByType(1, null),
                FriendRequestsFragment.newInstance(false), FriendRequestsFragment.newInstance(true))
                : ListPages.show(this, titles, FriendsFragment.newByType(0, userId), FriendsFragment.newByType(1, userId),
                FriendsFragment.newByType(2, userId));
        ViewPager pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presentShownPage();
            }
        });
        pages.select(getIntent().getIntExtra("extra.EXTRA_START_TAB", 0));
        presentShownPage();
    }

    /** The page shown gets the host's refresh and results. */
    private void presentShownPage() {
        baseFragment = (BaseFragment) pages.current();
        presenter = (ScrollableFragment) baseFragment;
    }

    /** The count of all friends. */
    @Override
    public void onPageScrolled2(int count) {
        pages.setCount(0, count);
    }

    /** The count of the friends online. */
    @Override
    public void onPageStateChanged(int count) {
        pages.setCount(1, count);
    }

    /** The count of the mutual friends. */
    @Override
    public void onPageSelected2(int count) {
        pages.setCount(2, count);
    }

    /** The count of the incoming friend requests. */
    @Override
    public void onPageChanging(int count) {
        pages.setCount(2, count);
    }

    /** The count of the outgoing friend requests. */
    @Override
    public void onPageReselected(int count) {
        pages.setCount(3, count);
    }
}
