package com.welvevik.vkfree.ui;


import com.welvevik.vkfree.R;

/** The videos of one album of a user or community, on VK's album page. */
public class VideosActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getIntent().getStringExtra("extra.ALBUM_TITLE");
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/videos" + getIntent().getIntExtra("extra.OWNER_ID", 0) + "?section=album_" + getIntent().getIntExtra("extra.ALBUM_ID", 0);
    }
}
