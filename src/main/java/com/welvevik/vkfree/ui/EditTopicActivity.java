package com.welvevik.vkfree.ui;

import com.vk.sdk.api.model.VKApiTopic;

/** Edits a board topic (title, pinned, closed), on VK's topic edit page. */
public class EditTopicActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getTopic().title;
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/topic-" + Math.abs(getTopic().owner_id) + "_" + getTopic().id + "?act=edit";
    }

    private VKApiTopic getTopic() {
        return getIntent().getParcelableExtra("extra.EXTRA_TOPIC_INFO");
    }
}
