/*
 * Shows DialogsFragment inside the NavDrawerActivity frame, reporting 3 as the selected navigation
 * id and hiding the floating button.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.DialogsFragment;

/** The account's conversations, from the navigation drawer or as the start screen. */
public class MessagesActivity extends NavDrawerActivity {

    private DialogsFragment fragment;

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
        fragment = showFragment(savedInstanceState, new DialogsFragment(), "DialogsFragment");
        // The same fragment is also stored in the inherited baseFragment field, besides this
        // class's own field.
        baseFragment = fragment;
    }
}
