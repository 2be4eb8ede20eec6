package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.View;

import com.vk.sdk.api.model.VKApiCommunity;
import com.vk.sdk.api.model.VKApiUser;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.HeaderBarHost;

import api.IntentFactory;
import app.communities.ProfileCommunityFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.ProfileFragment;

/** The profile of a user (a positive id) or of a community (a negative one). */
public class ProfileActivity extends RefreshFabActivity implements HeaderBarHost {

    private BaseFragment profileFragment;
    private int profileId;

    @Override
    protected BaseFragment getResultHandler() {
        return profileFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main_no_drawer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab.setVisibility(View.GONE);
        profileId = getIntent().getIntExtra("extra.profile_id", 0);
        addTitleView(true, getIntent().getStringExtra("extra.name"));
        profileFragment = showFragment(savedInstanceState, createFragment(false), "ProfileFragment");
    }

    private BaseFragment createFragment(boolean forceReload) {
        if (profileId < 0) {
            VKApiCommunity community = new VKApiCommunity();
            community.id = -profileId;
            community.name = getIntent().getStringExtra("extra.name");
            return ProfileCommunityFragment.newInstance(community);
        }
        VKApiUser user = new VKApiUser();
        user.id = profileId;
        return ProfileFragment.newInstance(user, forceReload);
    }

    public void refreshProfile() {
        profileFragment = createFragment(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, profileFragment, "ProfileFragment").commit();
    }

    public void onWallRefresh(boolean showProgress) {
        refreshProfile();
    }

    public void openUserSettings() {
        startActivity(IntentFactory.openEditProfile());
    }


    public void openSuggestedPosts(boolean isAdmin) {
        startActivity(IntentFactory.openWallPostsAdmin(profileId, isAdmin, null));
    }
}
