package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.ListPages;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.LikesListener;
import app.ui.fragments.UserListFragment;

/** Who liked an item, who shared it, and the friends among those who liked it: a page each, with its count. */
public class LikesUserActivity extends BaseActivity implements LikesListener {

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
        String type = getIntent().getStringExtra("com.welvevik.vkfree.ui.TYPE");
        int ownerId = getIntent().getIntExtra("com.welvevik.vkfree.ui.EXTRA_OWNER_ID", 0);
        int itemId = getIntent().getIntExtra("com.welvevik.vkfree.ui.EXTRA_ITEM_ID", 0);
        pages = ListPages.show(this, new String[]{getString(R.string.label_likes), getString(R.string.label_shared_by), getString(R.string.navdrawer_item_friends)},
                UserListFragment.newItemInstance(0, type, ownerId, itemId), UserListFragment.newItemInstance(1, type, ownerId, itemId),
                UserListFragment.newItemInstance(2, type, ownerId, itemId));
    }

    /** The count of those who liked it. */
    @Override
    public void onLike(int count) {
        pages.setCount(0, count);
    }

    /** The count of those who shared it. */
    @Override
    public void onUnlike(int count) {
        pages.setCount(1, count);
    }

    /** The count of the friends who liked it. */
    @Override
    public void onLikesOpen(int count) {
        pages.setCount(2, count);
    }
}
