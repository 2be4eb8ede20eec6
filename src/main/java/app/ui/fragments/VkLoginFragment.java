package app.ui.fragments;

import com.vk.sdk.VKSdk;

import app.util.DialogContent;

/** Base of the login screens that sign in through the VK authorization page; the result comes to onActivityResult. */
public abstract class VkLoginFragment extends BaseFragment {

    protected void startVkLogin() {
        VKSdk.login(this, false, DialogContent.scope);
    }
}
