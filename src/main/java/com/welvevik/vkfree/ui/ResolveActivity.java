/*
 * Resolves a link target passed in the intent, opens the matching screen, then closes. onCreate
 * picks one of four cases by which extra is present. The topic case opens at once; the others send
 * a request whose tag is kept in requestTag. onCommandSuccess and onCommandError act only on that
 * tag and pass other tags to the base class. Every outcome ends in open, which finishes the
 * screen, and an error or unusable result falls back to the link's web page through openUrl.
 */
package com.welvevik.vkfree.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vk.sdk.api.model.VKApiGetStoriesResponse;
import com.vk.sdk.api.model.VKApiTopic;
import com.vk.sdk.api.model.VKPhotoArray;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.commands.CommandService;
import com.welvevik.vkfree.commands.ResolveScreenNameCommand;
import com.welvevik.vkfree.ui.adapter.VKStoriesWithAuthor;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

import api.IntentFactory;
import api.VkSession;
import app.ui.fragments.BaseFragment;
import app.vk.task.ApiTask;
import app.vk.task.PhotosByIdTask;

/**
 * Opens what a link names once it is loaded: a screen name (the user or community, else the link's page),
 * a story, a photo or a board topic. The screen closes when the target opens.
 */
public class ResolveActivity extends BaseActivity {

    /**
     * Tag of this screen's one request, used to tell its result apart from others arriving at
     * commandReceiver.
     */
    private String requestTag;

    @Override
    protected BaseFragment getResultHandler() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        addTitleView(true, getString(R.string.label_loading));
        Intent intent = getIntent();
        // The extras are checked in this order, so an intent with both a topic and a story id
        // opens the topic; with no id extra the screen name is resolved.
        if (intent.hasExtra("arg.EXTRA_TOPIC_ID")) {
            open(IntentFactory.openTopicWithIds(intent.getIntExtra("arg.EXTRA_TOPIC_ID", 0),
                    intent.getIntExtra("arg.EXTRA_GROUP_ID", 0), new VKApiTopic()));
        } else if (intent.hasExtra("arg.EXTRA_STORY_ID")) {
            requestTag = VkSession.fetchStoriesById(intent.getStringExtra("arg.EXTRA_STORY_ID"), commandReceiver);
        } else if (intent.hasExtra("arg.EXTRA_PHOTO_ID")) {
            requestTag = CommandService.execute(new PhotosByIdTask(intent.getStringExtra("arg.EXTRA_PHOTO_ID")), commandReceiver);
        } else {
            requestTag = VkSession.resolveScreenName(intent.getStringExtra("arg.EXTRA_SCREEN_NAME"), commandReceiver);
        }
    }

    private void open(Intent target) {
        if (target != null) {
            startActivity(target);
        }
        // Finishes even with no target, so a failed resolve never leaves the loading screen open.
        finish();
    }

    @Override
    public void onCommandSuccess(String tag, Object result) {
        if (!TextUtils.equals(tag, requestTag)) {
            super.onCommandSuccess(tag, result);
        } else if (result instanceof ResolveScreenNameCommand.ScreenName) {
            ResolveScreenNameCommand.ScreenName name = (ResolveScreenNameCommand.ScreenName) result;
            // Communities open by a negated id: a group with objectId 42 opens profile -42; any
            // other type goes to the link's web page.
            if ("user".equals(name.type)) {
                open(IntentFactory.openProfile(name.objectId));
            } else if ("group".equals(name.type) || "page".equals(name.type) || "event".equals(name.type)) {
                open(IntentFactory.openProfile(-name.objectId));
            } else {
                openUrl();
            }
        } else if (result instanceof VKApiGetStoriesResponse && !((VKApiGetStoriesResponse) result).getItems().isEmpty()) {
            open(IntentFactory.openStory(new VKStoriesWithAuthor(null, ((VKApiGetStoriesResponse) result).getItems().get(0).stories)));
        } else if (result instanceof VKPhotoArray && !((VKPhotoArray) result).isEmpty()) {
            open(IntentFactory.openPhoto(((VKPhotoArray) result).get(0)));
        } else {
            openUrl();
        }
    }

    @Override
    public void onCommandError(String tag, ExceptionWithErrorCode e, ApiTask<?> task) {
        if (TextUtils.equals(tag, requestTag)) {
            openUrl();
        } else {
            super.onCommandError(tag, e, task);
        }
    }

    /** What the link names could not be loaded: its page opens instead, when there is one. */
    private void openUrl() {
        String url = getIntent().getStringExtra("arg.EXTRA_URL");
        // Without a URL extra, open gets null and just closes the screen.
        open(url != null ? IntentFactory.openWeb(null, url, true, true) : null);
    }
}
