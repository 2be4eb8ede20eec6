/*
 * Reads a board topic from the intent, titles the toolbar with the topic's title and shows the
 * topic's comments in a TopicCommentsFragment, which also receives activity results through
 * getResultHandler.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiTopic;
import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.TopicCommentsFragment;

/** A board topic with its comments. */
public class TopicDetailsActivity extends BaseActivity {

    private TopicCommentsFragment commentsFragment;

    @Override
    protected BaseFragment getResultHandler() {
        return commentsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        // The topic extra is required here, since its title is read on the next line.
        VKApiTopic topic = getIntent().getParcelableExtra("extra.TOPIC");
        addTitleView(true, topic.title);
        commentsFragment = showFragment(savedInstanceState, TopicCommentsFragment.newInstance(topic), "TopicCommentsFragment");
    }
}
