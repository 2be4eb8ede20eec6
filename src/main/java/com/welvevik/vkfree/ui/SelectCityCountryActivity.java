/*
 * Hosts CountrySearchFragment with the int extras "extra.EXTRA_TYPE" and "extra.COUNTRY_ID",
 * titled with the app name.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.CountrySearchFragment;

/** Picks a country, or a city of a country. */
public class SelectCityCountryActivity extends BaseActivity {

    private CountrySearchFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.app_name));
        // Both extras default to 0 when absent, and the fragment is kept as the result handler.
        fragment = showFragment(savedInstanceState, CountrySearchFragment.newInstance(getIntent().getIntExtra("extra.EXTRA_TYPE", 0), getIntent().getIntExtra("extra.COUNTRY_ID", 0)), "CountrySearchFragment");
    }
}
