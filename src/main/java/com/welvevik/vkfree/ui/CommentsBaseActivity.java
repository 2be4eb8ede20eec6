package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;

/** Hosts a post, photo, video or market item with its comments; the report dialog's reason comes back here. */
public abstract class CommentsBaseActivity extends BaseActivity {

    protected BaseFragment contentFragment;

    /** The report reason chosen for the shown item. */
    protected abstract void onTextInput(String text);

    @Override
    protected BaseFragment getResultHandler() {
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
    }

    @Override
    public void onConfirm(int dialogId, Object extra) {
        if (dialogId == 1006) {
            onTextInput((String) extra);
        } else {
            super.onConfirm(dialogId, extra);
        }
    }
}
