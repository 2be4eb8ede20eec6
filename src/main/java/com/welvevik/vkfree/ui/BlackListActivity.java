/*
 * Shows a user list whose kind comes from the EXTRA_TYPE intent extra, which defaults to 4; the
 * list fragment also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.UserListFragment;

/** The blacklist (the default), or (EXTRA_TYPE 8, 9) the users of an item. */
public class BlackListActivity extends BaseActivity {

    private UserListFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);
        fragment = showFragment(savedInstanceState, createFragment(), "UserListFragment");
    }

    private UserListFragment createFragment() {
        // Type 8 builds the item variant with the owner and item ids, each 0 when absent. Any
        // other value, such as the default 4, builds the plain instance with id 0.
        int type = getIntent().getIntExtra("EXTRA_TYPE", 4);
        if (type == 8) {
            return UserListFragment.newItemInstance(type, null,
                    getIntent().getIntExtra("EXTRA_OWNER_ID", 0), getIntent().getIntExtra("EXTRA_ITEM_ID", 0));
        }
        return UserListFragment.newInstance(type, 0);
    }
}
