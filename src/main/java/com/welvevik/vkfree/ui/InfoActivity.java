/*
 * Shows the details screen for whichever of two parcelable extras is set. A user profile goes to
 * ProfileFragment, otherwise the community goes to ProfileCommunityFragment, hosted under the tag
 * "InfoFragment".
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiUserFull;
import com.welvevik.vkfree.R;

import app.communities.ProfileCommunityFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.ProfileFragment;

/** The details of a user's profile or of a community, from its wall. */
public class InfoActivity extends BaseActivity {

    /**
     * The hosted fragment, handed back by getResultHandler.
     */
    private BaseFragment fragment;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_info));
        VKApiUserFull profile = getIntent().getParcelableExtra("extra.PROFILE");
        VKApiCommunityFull community = getIntent().getParcelableExtra("extra.COMMUNITY");
        // A profile wins when both extras are present; with neither, ProfileCommunityFragment is
        // built with a null community.
        fragment = showFragment(savedInstanceState, profile != null ? ProfileFragment.newInstance(profile, false)
                : ProfileCommunityFragment.newInstance(community), "InfoFragment");
    }
}
