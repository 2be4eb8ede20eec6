package com.welvevik.vkfree.ui;

/** The chat with a user, a community or a group chat, on VK's chat page. */
public class DialogActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra("extra.name");
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/mail?act=show&peer=" + getIntent().getIntExtra("extra.profile_id", 0);
    }
}
