/*
 * Shows the licence text from a string resource in a scrolling view built in code, with no layout
 * file and no fragment.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.util.DimensionUtils;

/** The open-source libraries the app is built with and their licences, from the about screen. */
public class LicensesActivity extends BaseActivity {

    @Override
    protected BaseFragment getResultHandler() {
        // No fragment is hosted, so there is no result handler to return.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int padding = DimensionUtils.dpToPx(16);
        // The same padding of 16 dp goes on all four sides of the text.
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.licenses_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
        addTitleView(true, getString(R.string.label_licenses));
    }
}
