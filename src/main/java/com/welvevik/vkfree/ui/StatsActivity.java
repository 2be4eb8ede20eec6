/*
 * Shows a chat's statistics in a StatsFragment, taking the chat from the launching intent or, when
 * the intent names none, from a friend picker started for result with request code 1.
 * getResultHandler hands results on to the field, so the field is set on launch with a chat id,
 * after recreation by tag lookup, and when the picker returns.
 */
package com.welvevik.vkfree.ui;

import android.content.Intent;
import android.os.Bundle;

import com.vk.sdk.api.model.VKApiUserFull;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import api.IntentFactory;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.StatsFragment;

/** Statistics of a chat; from the analyzer, of the chat with a friend picked first. */
public class StatsActivity extends BaseActivity {

    private StatsFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_analyzer));
        // A chat id in the intent means the chat is already known, so the fragment is shown at
        // once with that id and the author extra.
        if (getIntent().hasExtra("extra.DIALOG_ID")) {
            fragment = showFragment(savedInstanceState, StatsFragment.Companion.newInstance(getIntent().getIntExtra("extra.DIALOG_ID", 0), getIntent().getParcelableExtra("extra.AUTHOR")), "StatsFragment");
        } else if (savedInstanceState == null) {
            // from the analyzer: the chat to count is picked first
            startActivityForResult(IntentFactory.openNewChatSelectOne(), 1);
        } else {
            // After recreation the manager has restored the fragment under its tag; looking it up
            // points getResultHandler at it again.
            fragment = (StatsFragment) getSupportFragmentManager().findFragmentByTag("StatsFragment");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            VKApiUserFull user = data.getParcelableExtra("user");
            // The picked user's id is used as the chat id, and the user is wrapped in an
            // AuthorHolder to match the author extra of the other path.
            fragment = showFragment(null, StatsFragment.Companion.newInstance(user.id, new AuthorHolder(user)), "StatsFragment");
        } else if (requestCode == 1) {
            // A cancelled pick leaves no chat to count, so the screen closes.
            finish();
        }
    }
}
