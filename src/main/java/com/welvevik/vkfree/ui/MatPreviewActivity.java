/*
 * Hosts MatLevelDialog for the chat whose id arrives in "extra.DIALOG_ID", in the toolbar layout
 * with null passed as title.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.MatLevelDialog;

/** The profanity level card of a chat. */
public class MatPreviewActivity extends BaseActivity {

    private MatLevelDialog fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        // The id defaults to 0 when the extra is absent, and the fragment is kept as the result
        // handler.
        fragment = showFragment(savedInstanceState, MatLevelDialog.Companion.newInstance26(getIntent().getIntExtra("extra.DIALOG_ID", 0)), "MatLevelDialog");
    }
}
