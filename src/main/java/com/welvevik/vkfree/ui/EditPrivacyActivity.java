package com.welvevik.vkfree.ui;


import com.welvevik.vkfree.R;

/** The account's privacy settings, on VK's settings page. */
public class EditPrivacyActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.label_privacy_settings);
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/settings?act=privacy";
    }
}
