package com.welvevik.vkfree.ui;


import com.welvevik.vkfree.R;

/** The account's profile details (name, birthday, city, ...), on VK's edit page. */
public class EditProfileActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getString(R.string.label_edit_profile);
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/edit";
    }
}
