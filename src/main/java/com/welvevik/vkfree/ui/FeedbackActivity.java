/*
 * Shows the account's notifications in a drawer screen with the floating button hidden; the
 * notifications fragment also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.NotificationsFragment;

/** The notifications ("answers") of the account, from the navigation drawer. */
public class FeedbackActivity extends NavDrawerActivity {

    private NotificationsFragment fragment;

    @Override
    protected int getSelectedNavId() {
        return 2;
    }

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab.setVisibility(View.GONE);
        fragment = showFragment(savedInstanceState, NotificationsFragment.newInstance(), "NotificationsFragment");
        // The same fragment also fills the drawer host's baseFragment and presenter, so those two
        // fields and the result handler all point at the notifications list.
        baseFragment = fragment;
        presenter = fragment;
    }
}
