package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.WebAuthFragment;

/** The friends' birthdays, from the navigation drawer, on VK's page of them. */
public class BirthdaysActivity extends NavDrawerActivity {

    private WebAuthFragment fragment;

    @Override
    protected int getSelectedNavId() {
        return 5;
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
                WebAuthFragment.newInstance("https://m.vk.ru/friends?section=birthdays", true, false, true, false, false), "WebAuthFragment");
        baseFragment = fragment;
    }
}
