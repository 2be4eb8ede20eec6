/*
 * Shows the voters of a poll answer in a VotersListFragment, built from the vote holder parcelable
 * in the intent, under a toolbar titled with the poll label; activity results go to that fragment.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.VotersListFragment;
import com.welvevik.vkfree.commands.AddVoteCommand;

/** The users who voted for an answer of a poll. */
public class VotersListActivity extends BaseActivity {

    private VotersListFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.more_attachments_poll));
        // The holder extra goes to the fragment as it is, with 0 and false as its other two
        // arguments.
        fragment = showFragment(savedInstanceState, VotersListFragment.newInstance(getIntent().getParcelableExtra("extra.VOTE_HOLDER"), 0, false), "VotersListFragment");
    }
}
