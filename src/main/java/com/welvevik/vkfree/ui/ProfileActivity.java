/*
 * Shows a profile as two stacked fragments: a header chosen by the sign of the profile id, and a
 * wall that is added only after the header reports its data through onUserLoaded or
 * onCommunityLoaded. The header fragment is also the activity's result handler. refreshProfile
 * swaps in a force-reloading header and removes the wall in one transaction, so the next load
 * callback adds a fresh wall. The loaded community and the markets flag are kept for the settings
 * screen and the options menu.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vk.sdk.api.model.VKApiCommunityFull;
import com.vk.sdk.api.model.VKApiUserFull;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.HeaderBarHost;

import api.IntentFactory;
import api.VkSession;
import app.communities.ProfileCommunityFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.ProfileFragment;
import app.ui.fragments.WallFragment;

/** The profile of a user (a positive id) or of a community (a negative one). */
public class ProfileActivity extends RefreshFabActivity implements HeaderBarHost, ProfileFragment.ProfileListener,
        ProfileCommunityFragment.OnCommunityLoadListener {

    /**
     * Replaced on each refreshProfile, so results always go to the header currently shown.
     */
    private BaseFragment profileFragment;
    /**
     * Positive for a user, negative for a community; set once in onCreate.
     */
    private int profileId;
    /**
     * Null until onCommunityLoaded runs, and stays null on a user's profile.
     */
    private VKApiCommunityFull community;
    /**
     * Read by onCreateOptionsMenu; false until setMarketsAvailable changes it.
     */
    private boolean marketsAvailable;

    @Override
    protected BaseFragment getResultHandler() {
        return profileFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fab.setVisibility(View.GONE);
        // Without the extra, the profile shown is the signed-in user's own.
        profileId = getIntent().getIntExtra("extra.profile_id", VkSession.getInstance().getCurrentUser().id);
        addTitleView(true, getIntent().getStringExtra("extra.name"));
        profileFragment = showFragment(savedInstanceState, createFragment(false), "ProfileFragment");
    }

    private BaseFragment createFragment(boolean forceReload) {
        // For a community the id is negated: a profileId of -42 builds a community with id 42,
        // named from the intent's extra.name until the fragment loads it.
        if (profileId < 0) {
            VKApiCommunityFull community = new VKApiCommunityFull();
            community.id = -profileId;
            community.name = getIntent().getStringExtra("extra.name");
            return ProfileCommunityFragment.newInstance(community);
        }
        VKApiUserFull user = new VKApiUserFull();
        user.id = profileId;
        // Only the id is set here; forceReload reaches this user branch, while the community
        // branch takes no such flag.
        return ProfileFragment.newInstance(user, forceReload);
    }

    /** The wall of the profile once loaded, below its header. */
    @Override
    public void onUserLoaded(VKApiUserFull user) {
        // The third argument tells the wall whether the profile is the current user's own.
        showWall(WallFragment.newUserInstance(user, profileId, VkSession.getInstance().isCurrentUser(profileId), false, false));
    }

    @Override
    public void onCommunityLoaded(VKApiCommunityFull community) {
        // Stored before the wall is shown, so that openCommunitySettings has the loaded community.
        this.community = community;
        showWall(WallFragment.newCommunityInstanceWithAds(community, profileId, community.is_admin, true, false));
    }

    private void showWall(WallFragment wall) {
        // The tag check makes repeated load callbacks add a single wall; refreshProfile removes it
        // so the next load adds one again.
        if (getSupportFragmentManager().findFragmentByTag("WallFragment") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.wall, wall, "WallFragment").commit();
        }
    }

    /** The wall's post menu answers here: a report reason (910), a confirmed deletion (911), a repost's comment (1008). */
    @Override
    public void onConfirm(int dialogId, Object extra) {
        if (dialogId == 910 || dialogId == 911 || dialogId == 1008) {
            ((WallFragment) getSupportFragmentManager().findFragmentByTag("WallFragment")).onConfirm(dialogId, extra);
        } else {
            // Every other dialog id goes to the superclass.
            super.onConfirm(dialogId, extra);
        }
    }

    public void refreshProfile() {
        // The new header reloads instead of reusing earlier data, and it becomes the result
        // handler too.
        profileFragment = createFragment(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, profileFragment, "ProfileFragment");
        Fragment wall = getSupportFragmentManager().findFragmentByTag("WallFragment");
        // Removing the wall in the same transaction lets the reloaded header's callback add a new
        // wall through showWall.
        if (wall != null) {
            transaction.remove(wall);
        }
        transaction.commit();
    }

    public void onWallRefresh(boolean showProgress) {
        // A wall refresh rebuilds header and wall together.
        refreshProfile();
    }

    public void openUserSettings() {
        startActivity(IntentFactory.openEditProfile());
    }


    /** The settings of the community loaded, with its links. */
    public void openCommunitySettings() {
        startActivity(IntentFactory.openEditCommunity(community));
    }

    /** A post for the community's wall, which its managers publish or not. */
    public void openSuggestPost() {
        startActivity(IntentFactory.openNewTopicEditor(profileId, null, false));
    }

    /** The wall reloads without the suggested posts just handled. */
    public void hideSuggestions() {
        refreshProfile();
    }

    /** The community sells products: the menu opens them. */
    public void setMarketsAvailable(boolean available) {
        marketsAvailable = available;
        // Makes the system run onCreateOptionsMenu again, so the markets item appears or goes.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (marketsAvailable) {
            menu.add(0, R.id.id_markets, 0, R.string.label_markets);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.id_markets) {
            // Opens the markets of this profile id under the same label as the menu item.
            startActivity(IntentFactory.openMarkets(profileId, 0, getString(R.string.label_markets)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openSuggestedPosts(boolean isAdmin) {
        // The caller decides the admin flag passed with this wall's id.
        startActivity(IntentFactory.openWallPostsAdmin(profileId, isAdmin, null));
    }
}
