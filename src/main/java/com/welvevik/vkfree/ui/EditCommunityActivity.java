/*
 * Hosts a managed community's settings. The properties fragment opens first; the info and sections
 * pages open in the web screen, while links and members open their own screens. The ban list
 * replaces the properties fragment in place. The community parcel read on create serves every
 * later action.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiCommunityFull;
import com.welvevik.vkfree.R;

import api.IntentFactory;
import app.communities.BannedUsersFragment;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.EditCommunityPropertiesFragment;

/** The sections of a managed community's settings; each section opens from the list. */
public class EditCommunityActivity extends BaseActivity {

    private BaseFragment fragment;
    private VKApiCommunityFull community;

    @Override
    protected BaseFragment getResultHandler() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        community = getIntent().getParcelableExtra("EXTRA_COMMUNITY");
        // The parcel must be present, because its name titles the toolbar and its id feeds every
        // section.
        addTitleView(true, community.name);
        fragment = showFragment(savedInstanceState,
                EditCommunityPropertiesFragment.newInstance(community.id,
                        java.util.Arrays.asList("group", "public", "event").indexOf(community.type)), "EditCommunityFragment");
    }

    /** The name, description and address of the community, on VK's edit page. */
    public void showInfo() {
        startActivity(IntentFactory.openWeb(community.name, "https://vk.ru/club" + community.id + "?act=edit", false, true));
    }

    public void showServices() {
        // Opens the community's sections page in the web screen, titled with the community's name.
        startActivity(IntentFactory.openWeb(community.name, "https://vk.ru/club" + community.id + "?act=sections", false, true));
    }

    /** The community's links, which its managers delete here. */
    public void showLinks() {
        startActivity(IntentFactory.openLinks(community).putExtra("extra.DELETE", true));
    }

    public void showMembers() {
        startActivity(IntentFactory.openSubscribers(community.id, true));
    }

    public void showBlackList() {
        // The field now points at the ban list, so activity results reach it. The back-stack entry
        // lets the back button return to the properties.
        fragment = BannedUsersFragment.newInstance(community.id);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, fragment, "EditCommunityFragment")
                .addToBackStack(null)
                .commit();
    }
}
