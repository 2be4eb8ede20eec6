package app.ui.fragments;

import com.welvevik.vkfree.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.dialog.ListDialog2;

/** Base of the login screens: the way of signing in is chosen in dialog 0 (0 the VK authorization page, 1 login and password), answered by onConfirm. */
public abstract class VkLoginFragment extends BaseFragment {

    protected void startVkLogin() {
        showDialog(ListDialog2.createWithoutImages(0, getString(R.string.label_direct_login_title), null,
                new ArrayList<>(Arrays.asList(getString(R.string.label_login_vk), getString(R.string.label_login_password))), false), "login_dialog");
    }
}
