/*
 * Shows one market item: the parcelable extra "extra.MARKET" goes to MarketDetailsFragment, hosted
 * under the tag "MarketDetailsFragment" with the markets label as title.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.MarketDetailsFragment;

/** A market item with its photos and comments. */
public class MarketDetailsActivity extends BaseActivity {

    /**
     * The hosted fragment, returned as the result handler.
     */
    private MarketDetailsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_markets));
        // A missing extra reaches the fragment as null.
        fragment = showFragment(savedInstanceState, MarketDetailsFragment.newInstance(getIntent().getParcelableExtra("extra.MARKET")), "MarketDetailsFragment");
    }
}
