/*
 * Hosts LoginFragment2 in the toolbar layout under the tag "LoginFragment", titled with the app
 * name.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.LoginFragment2;

/** The welcome screen: signing in through VK. */
public class LoginActivity extends BaseActivity {

    private LoginFragment2 loginFragment;

    @Override
    protected BaseFragment getResultHandler() {
        return loginFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(false, getString(R.string.app_name));

        // On a fresh start the fragment is created and added. After recreation the FragmentManager
        // has already restored it, so it is looked up by tag instead of adding a second copy.
        if (savedInstanceState == null) {
            loginFragment = LoginFragment2.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, loginFragment, "LoginFragment").commit();
        } else {
            loginFragment = (LoginFragment2) getSupportFragmentManager().findFragmentByTag("LoginFragment");
        }
    }
}
