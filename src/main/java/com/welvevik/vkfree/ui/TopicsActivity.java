/*
 * Shows the topics of a community's board in a TopicsFragment built from the launching intent's
 * group id and community extras; the same fragment receives activity results through
 * getResultHandler.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.TopicsFragment;

/** The discussion board of a community: its topics. */
public class TopicsActivity extends BaseActivity {

    private TopicsFragment topicsFragment;

    @Override
    protected BaseFragment getResultHandler() {
        return topicsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_topics));
        // The group id falls back to 0 when the extra is absent.
        topicsFragment = showFragment(savedInstanceState, TopicsFragment.newInstance(getIntent().getIntExtra("extra.GROUP_ID", 0),
                getIntent().getParcelableExtra("extra.EXTRA_COMMUNITY")), "TopicsFragment");
    }
}
