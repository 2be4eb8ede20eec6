package com.welvevik.vkfree.ui;

import com.vk.sdk.api.model.VKApiTopic;

/** A board topic with its comments, on VK's topic page. */
public class TopicDetailsActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getTopic().title;
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/topic-" + Math.abs(getTopic().owner_id) + "_" + getTopic().id;
    }

    private VKApiTopic getTopic() {
        return getIntent().getParcelableExtra("extra.TOPIC");
    }
}
