/*
 * Shows the documents of the owner in extra.EXTRA_OWNER_ID, which is 0 when absent, in a fragment
 * that also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.DocumentsFragment;

/** The documents of a user or community. */
public class DocumentsActivity extends BaseActivity {

    private DocumentsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        fragment = showFragment(savedInstanceState, DocumentsFragment.newOwnerInstance(getIntent().getIntExtra("extra.EXTRA_OWNER_ID", 0)), "DocumentsFragment");
    }
}
