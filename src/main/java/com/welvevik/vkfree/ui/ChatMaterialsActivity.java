/*
 * Shows the documents sent in one chat. The chat comes from the extra.EXTRA_PEER_ID intent extra,
 * which falls back to 0 when absent, and the documents fragment also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.DocumentsFragment;

/** The documents sent in a chat. */
public class ChatMaterialsActivity extends BaseActivity {

    private BaseFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        fragment = showFragment(savedInstanceState, DocumentsFragment.newPeerInstance(getIntent().getIntExtra("extra.EXTRA_PEER_ID", 0)), "DocumentsFragment");
    }
}
