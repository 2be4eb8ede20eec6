package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.StatsFragment;

/** Statistics of a chat. */
public class StatsActivity extends BaseActivity {

    private StatsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_analyzer));
        fragment = showFragment(savedInstanceState, StatsFragment.Companion.newInstance(getIntent().getIntExtra("extra.DIALOG_ID", 0), getIntent().getParcelableExtra("extra.AUTHOR")), "StatsFragment");
    }
}
