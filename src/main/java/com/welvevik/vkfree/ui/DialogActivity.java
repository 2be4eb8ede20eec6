/*
 * Opens one conversation. The toolbar title comes from extra.name, the chat fragment gets
 * extra.profile_id (0 when absent), and that fragment also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.ChatFragment;

/** The chat with a user, a community or a group chat. */
public class DialogActivity extends BaseActivity {

    private ChatFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getIntent().getStringExtra("extra.name"));
        fragment = showFragment(savedInstanceState, ChatFragment.newInstance(getIntent().getIntExtra("extra.profile_id", 0)), "ChatFragment");
    }
}
