/*
 * Shows the apps catalog in a CatalogFragment and puts a sort spinner into the toolbar. A change
 * of the spinner's choice makes the fragment reload, and getSelectedSortKey maps the current
 * position to the API sort key.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.CatalogFragment;

/** The VK apps catalog, from the navigation drawer; the toolbar's spinner picks the order. */
public class AppsActivity extends NavDrawerActivity {

    /**
     * Positions must follow the entries of R.array.apps_sort, because the spinner position indexes
     * this array directly.
     */
    private static final String[] SORT_KEYS = {"popular_today", "visitors", "create_date", "growth_rate", "popular_week"};

    private CatalogFragment fragment;
    private Spinner sortSpinner;

    @Override
    protected int getSelectedNavId() {
        return 14;
    }

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited floating button is hidden on this screen.
        fab.setVisibility(View.GONE);
        sortSpinner = new Spinner(this);
        sortSpinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.apps_sort, android.R.layout.simple_spinner_dropdown_item));
        getActionBarContainer().addView(sortSpinner);
        fragment = showFragment(savedInstanceState, CatalogFragment.newInstance(), "CatalogFragment");
        baseFragment = fragment;
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean first = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection once after being laid out. The first
                // flag skips that call, so opening the screen does not trigger an extra reload.
                if (!first && fragment != null) {
                    fragment.reload();
                }
                first = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public String getSelectedSortKey() {
        return SORT_KEYS[sortSpinner.getSelectedItemPosition()];
    }

    /** All genres. */
    public int getSelectedGenreId() {
        return 0;
    }
}
