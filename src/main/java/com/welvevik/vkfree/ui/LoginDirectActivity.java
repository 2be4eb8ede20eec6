/*
 * Hosts LoginFragment in the toolbar layout under the tag "LoginFragment", passing it the boolean
 * extra "extra.start", false when absent.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.LoginFragment;

/** Signing in with login and password. */
public class LoginDirectActivity extends BaseActivity {

    private LoginFragment loginFragment;

    @Override
    protected BaseFragment getResultHandler() {
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.app_name));

        // Only a fresh start creates the fragment and reads the extra. After recreation the
        // restored instance is found by tag, so it is neither duplicated nor rebuilt with new
        // arguments.
        if (savedInstanceState == null) {
            loginFragment = LoginFragment.newInstance(getIntent().getBooleanExtra("extra.start", false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, loginFragment, "LoginFragment").commit();
        } else {
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment");
        }
    }
}
