package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.WebAuthFragment;

/** The account's chats, from the navigation drawer or as the start screen, on VK's messages page. */
public class MessagesActivity extends NavDrawerActivity {

    private WebAuthFragment fragment;

    @Override
    protected int getSelectedNavId() {
        return 3;
    }

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab.setVisibility(View.GONE);
        fragment = showFragment(savedInstanceState,
                WebAuthFragment.newInstance("https://m.vk.ru/mail", true, false, true, false, false), "WebAuthFragment");
        baseFragment = fragment;
    }
}
