/*
 * Shows a poll from the parcelable extras "extra.EXTRA_POLL" and "extra.EXTRA_AUTHOR" in
 * PollViewFragment, titled with the poll attachment label.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.PollViewFragment;

/** A poll: vote, cancel the vote, see the voters. */
public class PollActivity extends BaseActivity {

    private PollViewFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.more_attachments_poll));
        // Both extras reach the fragment as given, null when absent, and the fragment is kept as
        // the result handler.
        fragment = showFragment(savedInstanceState, PollViewFragment.newInstance27(getIntent().getParcelableExtra("extra.EXTRA_POLL"), getIntent().getParcelableExtra("extra.EXTRA_AUTHOR")), "PollViewFragment");
    }
}
