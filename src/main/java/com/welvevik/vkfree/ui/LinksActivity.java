package com.welvevik.vkfree.ui;


import com.welvevik.vkfree.R;

/** The links a community shows, on VK's page of them. */
public class LinksActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.label_link);
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/club" + getIntent().getIntExtra("extra.GROUP_ID", 0) + "?act=links";
    }
}
