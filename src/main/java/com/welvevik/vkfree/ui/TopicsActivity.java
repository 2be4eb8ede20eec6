package com.welvevik.vkfree.ui;


import com.welvevik.vkfree.R;

/** The discussion board of a community, on VK's board page. */
public class TopicsActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.label_topics);
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/board" + getIntent().getIntExtra("extra.GROUP_ID", 0);
    }
}
