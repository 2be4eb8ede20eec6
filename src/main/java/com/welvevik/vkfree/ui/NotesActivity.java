/*
 * Shows a user's notes: it reads a user id from the launch intent and places a UserNotesFragment
 * for that user in a toolbar layout. The fragment is created only on first launch; after
 * recreation the restored one is found again by its tag.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.UserNotesFragment;

public class NotesActivity extends BaseActivity {

    private UserNotesFragment notesFragment;

    private int userId;

    @Override
    protected BaseFragment getResultHandler() {
        return notesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(
                ThemeUtils.resolveResourceId(this, R.attr.themeBackground));

        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_notes));

        // A missing extra gives user id 0, which is passed to the fragment unchanged.
        userId = getIntent().getIntExtra("extra.USER_ID", 0);

        if (savedInstanceState == null) {
            notesFragment = UserNotesFragment.newInstance(userId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, notesFragment, "com.welvevik.vkfree.ui.TAG_FRAGMENT_NOTES").commit();
        } else {
            notesFragment = (UserNotesFragment) getSupportFragmentManager().findFragmentByTag("com.welvevik.vkfree.ui.TAG_FRAGMENT_NOTES");
        }
    }
}
