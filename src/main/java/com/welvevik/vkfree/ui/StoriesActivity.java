/*
 * Fetches stories once on creation, hands them to the story player, then closes. The request's tag
 * is kept so that onCommandSuccess and onCommandError act only on this request. Both paths finish
 * the screen, so it shows only while loading.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.vk.sdk.api.model.VKApiGetStoriesResponse;
import com.vk.sdk.api.model.VKApiStoriesBlock;
import com.vk.sdk.api.model.VKApiStory;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.VKStoriesWithAuthor;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import java.util.ArrayList;

import api.IntentFactory;
import api.VkSession;
import app.ui.fragments.BaseFragment;
import app.vk.task.ApiTask;

/**
 * Loads the stories of an owner (from the drawer: of everyone the account follows) and plays them one after another.
 */
public class StoriesActivity extends BaseActivity {

    public static final String EXTRA_OWNER_ID = "extra.OWNER_ID";
    public static final String extraIsMainMenu = "com.welvevik.vkfree.ui.EXTRA_IS_MAIN_MENU";

    private String requestTag;

    @Override
    protected BaseFragment getResultHandler() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.navdrawer_item_stories));
        // The drawer flag wins over any owner id and sends 0; an intent with neither extra also
        // sends 0.
        int ownerId = getIntent().getBooleanExtra(extraIsMainMenu, false) ? 0 : getIntent().getIntExtra(EXTRA_OWNER_ID, 0);
        requestTag = VkSession.fetchStories(ownerId, commandReceiver);
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        if (!TextUtils.equals(tag, requestTag)) {
            super.onCommandSuccess(tag, result);
            return;
        }
        // Stories of every block are joined in response order, skipping blocks without a list, so
        // they play as one run; a result of another type leaves the list empty.
        ArrayList<VKApiStory> stories = new ArrayList<>();
        if (result instanceof VKApiGetStoriesResponse) {
            for (VKApiStoriesBlock block : ((VKApiGetStoriesResponse) result).getItems()) {
                if (block.stories != null) {
                    stories.addAll(block.stories);
                }
            }
        }
        if (stories.isEmpty()) {
            Toast.makeText(this, R.string.label_no_stories, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(IntentFactory.openStory(new VKStoriesWithAuthor(null, stories)));
        }
        // Closes on a played result and on an empty one alike.
        finish();
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        // The base class handles the error first; the screen then closes only if it was this
        // request that failed.
        super.onCommandError(tag, e, task);
        if (TextUtils.equals(tag, requestTag)) {
            finish();
        }
    }
}
