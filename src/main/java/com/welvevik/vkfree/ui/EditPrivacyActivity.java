/*
 * Hosts the account's privacy settings fragment under a fixed toolbar title; the fragment also
 * receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.PrivacySettingsFragment;

/** The account's privacy settings. */
public class EditPrivacyActivity extends BaseActivity {

    private PrivacySettingsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_privacy_settings));
        fragment = showFragment(savedInstanceState, PrivacySettingsFragment.newInstance(), "PrivacySettingsFragment");
    }
}
