/*
 * Shows one type of a wall's posts in a WallFragment, built from the intent's owner id, admin
 * flag, post type and community extras, with results routed to that fragment.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiCommunityFull;
import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.WallFragment;

/** Posts of a wall by type: 2 the suggested posts of a community, 3 the postponed ones. */
public class WallPostsActivity extends BaseActivity {

    private WallFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, null);

        int ownerId = getIntent().getIntExtra("extra.OWNER_ID", 0);
        VKApiCommunityFull community = getIntent().getParcelableExtra("extra.EXTRA_COMMUNITY");
        // A negative owner id is passed as the community flag, so negative ids are treated as
        // community walls; the post type falls back to 3, the postponed posts, when the extra is
        // absent.
        fragment = showFragment(savedInstanceState, WallFragment.newCommunityInstance(ownerId,
                getIntent().getBooleanExtra("extra.IS_ADMIN", false), ownerId < 0,
                getIntent().getIntExtra("extra.POST_TYPE", 3), community), "WallFragment");
    }
}
