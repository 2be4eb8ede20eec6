/*
 * Hosts a BanUserFragment for the community and owner ids passed as extra.GROUP_ID and
 * extra.OWNER_ID, each 0 when absent. That fragment also receives forwarded results and dialog
 * answers.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.BanUserFragment;

/** Bans a user in a community. */
public class BanInGroupActivity extends BaseActivity {

    private BanUserFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        fragment = showFragment(savedInstanceState, BanUserFragment.create(getIntent().getIntExtra("extra.GROUP_ID", 0), getIntent().getIntExtra("extra.OWNER_ID", 0)), "BanUserFragment");
    }
}
