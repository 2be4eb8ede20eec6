/*
 * Opens the chat's page in the web screen, taking the title and the peer id from the chat parcel.
 */
package com.welvevik.vkfree.ui;

import com.vk.sdk.api.model.conversation.VKApiConversation;

/** A group chat's settings (title, members), on VK's chat page. */
public class EditChatActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return getChat().getTitle();
    }

    @Override
    protected String getPageUrl() {
        return "https://m.vk.ru/mail?act=show&peer=" + getChat().getId();
    }

    /**
     * The parcel is read again from the intent on every call, and both getters need it to be
     * present.
     */
    private VKApiConversation getChat() {
        return getIntent().getParcelableExtra("extra.EXTRA_CHAT_INFO");
    }
}
