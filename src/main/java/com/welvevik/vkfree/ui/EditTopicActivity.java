/*
 * Edits one board topic. The topic parcel from extra.EXTRA_TOPIC_INFO titles the toolbar and is
 * handed to the edit fragment, which also receives activity results.
 */
package com.welvevik.vkfree.ui;

import android.os.Bundle;

import com.vk.sdk.api.model.VKApiTopic;
import com.welvevik.vkfree.R;

import app.ui.fragments.BaseFragment;
import app.ui.fragments.EditTopicFragment;

/** Edits a board topic: title, closed, pinned. */
public class EditTopicActivity extends BaseActivity {

    private EditTopicFragment editFragment;

    @Override
    protected BaseFragment getResultHandler() {
        return editFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        // The extra must be present, because its title is read before the fragment is built.
        VKApiTopic topic = getIntent().getParcelableExtra("extra.EXTRA_TOPIC_INFO");
        addTitleView(true, topic.title);
        editFragment = showFragment(savedInstanceState, EditTopicFragment.newInstance(topic), "EditTopicFragment");
    }
}
