package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.ArticlesFragment;

/** Saved articles. */
public class BookmarksActivity extends BaseActivity {

    private ArticlesFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_favourites));
        fragment = showFragment(savedInstanceState, ArticlesFragment.newInstance(), "ArticlesFragment");
    }
}
