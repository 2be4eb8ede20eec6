package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.ListPages;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.ItemChangeListener;
import app.ui.fragments.UserListFragment;

/** The users and the communities hidden from the news feed, a page each, with its count. */
public class HiddenNewsActivity extends BaseActivity implements ItemChangeListener {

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
        pages = ListPages.show(this, new String[]{getString(R.string.label_users), getString(R.string.navdrawer_item_groups)},
                UserListFragment.newInstance(5, 0), UserListFragment.newInstance(6, 0));
    }

    /** The count of the hidden users. */
    @Override
    public void onItemChanged(int count) {
        pages.setCount(0, count);
    }

    /** The count of the hidden communities. */
    @Override
    public void onItemRemoved(int count) {
        pages.setCount(1, count);
    }
}
