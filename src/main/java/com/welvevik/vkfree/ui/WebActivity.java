/*
 * Shows a web page in a WebAuthFragment, taking its title, URL and two flags from the intent's
 * arg.* extras. The title and URL are read only through getPageTitle and getPageUrl, which are
 * protected and can be overridden. On a fresh start onCreate builds and adds the fragment itself;
 * after recreation it finds the one the manager restored, so getResultHandler returns the live
 * instance.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.WebAuthFragment;

/** A web page in the app, with the extras of {@code IntentFactory.openWeb}. */
public class WebActivity extends BaseActivity {

    private WebAuthFragment webFragment;

    @Override
    protected BaseFragment getResultHandler() {
        return webFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getPageTitle());

        // Adding the fragment only on a fresh start keeps a second copy from being stacked over
        // the restored one.
        if (savedInstanceState == null) {
            webFragment = WebAuthFragment.newInstance(getPageUrl(), true,
                    getIntent().getBooleanExtra("arg.EXTRA_HAS_OVERVIEW", false),
                    getIntent().getBooleanExtra("arg.EXTRA_HAS_OPEN_ACTION", false), false, true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, webFragment, "WebAuthFragment").commit();
        } else {
            // The tag must match the one used in the replace above.
            webFragment = (WebAuthFragment) getSupportFragmentManager().findFragmentByTag("WebAuthFragment");
        }
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("arg.EXTRA_TITLE");
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("arg.EXTRA_URL");
    }
}
