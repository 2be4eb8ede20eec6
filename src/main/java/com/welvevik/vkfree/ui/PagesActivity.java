/*
 * Shows the community subscriptions of the user whose id comes from the launch intent, and opens a
 * profile when a community is tapped. The fragment is added on first creation, while a recreated
 * activity finds the restored fragment by its tag. Long clicks do nothing.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.welvevik.vkfree.R;
import api.IntentFactory;
import com.welvevik.vkfree.ui.adapter.CommunityAdapter;

import app.ui.fragments.CommunitySubscriptionsFragment;
import app.ui.fragments.BaseFragment;

public class PagesActivity extends BaseActivity implements CommunityAdapter.CommunityListener  {

    private CommunitySubscriptionsFragment pagesFragment;

    private int userId;

    @Override
    public void onCommunityClick(CommunityAdapter.CommunityHolder holder) {
        // Holders with type -1 pass their id unchanged; any other type has its id negated, so id
        // 25 with type 0 opens profile -25.
        startActivity(IntentFactory.openProfileWithName((holder.type == -1 ? holder.id : -holder.id),
                holder.name, holder.photo));
    }

    @Override
    public void onCommunityLongClick(CommunityAdapter.CommunityHolder holder) {
    }

    @Override
    protected BaseFragment getResultHandler() {
        return pagesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(
                ThemeUtils.resolveResourceId(this, R.attr.themeBackground));

        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_pages));

        // A missing extra gives 0, which is passed on to the fragment.
        userId = getIntent().getIntExtra("extra.USER_ID", 0);

        if (savedInstanceState == null) {
            pagesFragment = CommunitySubscriptionsFragment.newInstance(userId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, pagesFragment, "tag.frag_pages").commit();
        } else {
            pagesFragment = (CommunitySubscriptionsFragment) getSupportFragmentManager().findFragmentByTag("tag.frag_pages");
        }
    }

}
