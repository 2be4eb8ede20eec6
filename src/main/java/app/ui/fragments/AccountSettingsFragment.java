/*
 * Account settings screen. It shows the current user's name and avatar and offers logout, account
 * switching from the toolbar avatar, avatar upload, the block-list, hidden-news and privacy
 * screens, and in-app web pages for password, phone and deactivation. A chosen photo reaches
 * showPreview, which starts an upload and keeps its command id in pendingUploadId;
 * onCommandSuccess matches that id and refreshes both avatar views. Dialog answers reach onConfirm
 * by request code: 1 comes from the base class's logout dialog and REQUEST_ACCOUNTS from the
 * account list. The views that refreshProfileViews and onCommandSuccess update are bound in
 * onCreateView and onCreateOptionsMenu.
 */
package app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.view.ColoredButton;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.model.VKApiOwner;
import com.vk.sdk.api.model.VKApiUserFull;

import java.io.File;
import java.util.ArrayList;

import api.IntentFactory;
import api.VkSession;
import app.dialog.Callback;
import app.dialog.ListDialog2;
import app.util.Analytics;
import app.util.AppLog;
import app.util.MessageText;
import app.vk.task.ApiTask;

public class AccountSettingsFragment extends BaseListFragment3 implements Callback {

    /**
     * Request code given to the account list dialog; onConfirm matches it to log in as the chosen
     * account.
     */
    private static final int REQUEST_ACCOUNTS = 1005;
    /**
     * Request code for the web pages; onActivityResult consumes a RESULT_OK with this code instead
     * of passing it to super.
     */
    protected static final int REQUEST_WEB_PAGE = 1927;

    private View rootView5;
    private View loadingView;

    private ColoredButton logoutButton;
    private ImageView userImage;
    private TextView userName;

    private ImageView menuAvatar;
    /**
     * Command id returned by uploadAvatar; onCommandSuccess compares it with the finished command
     * so only this upload's result changes the avatars. It stays null until the first upload.
     */
    private String pendingUploadId;

    public static AccountSettingsFragment newInstance29() {
        Bundle args = new Bundle();

        AccountSettingsFragment fragment = new AccountSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The current user is read when the posted runnable runs, not when this is called, so after an
     * account switch the newly logged-in account is shown.
     */
    private void refreshProfileViews() {
        userName.post(new Runnable() {
            @Override
            public void run() {
                VKApiUserFull user = VkSession.getInstance().getCurrentUser();
                userName.setText(MessageText.getUserName(user));
                getImageLoader().displayImage(MessageText.getOwnerPhotoUrl(user), userImage, R.drawable.person_image_empty_svg);
                getImageLoader().displayImage(MessageText.getOwnerPhotoUrl(user), menuAvatar, R.drawable.person_image_empty_svg);
            }
        });
    }

    /**
     * Opens url in the in-app web screen, titled from titleResId, and sets an extra asking it to
     * clear cookies. The toast shows right after the launch, not when the page closes.
     */
    private void openWebPage(String url, int titleResId) {
        Intent intent = IntentFactory.openWeb(TheApp.getAppContext().getString(titleResId), url, true, false);
        intent.putExtra("arg.EXTRA_CLEAR_COOKIE", true);
        startActivityForResult(intent, REQUEST_WEB_PAGE);
        Toast.makeText(getActivity(), R.string.settings_title_additional_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_profile, menu);
        MenuItem item = menu.findItem(R.id.id_avatar);
        // Without the avatar item this returns early, so menuAvatar stays unset and
        // super.onCreateOptionsMenu is not called.
        if (item == null) {
            return;
        }

        item.setActionView(R.layout.menu_item_avatar);
        // menuAvatar is assigned only here, so the toolbar avatar can be updated only after the
        // options menu has been created.
        menuAvatar = item.getActionView().findViewById(R.id.avatar);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<VKApiUserFull> friends = VkSession.getInstance().getFriends();
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> photos = new ArrayList<>();
                // Row i of the dialog is friends entry i, and onConfirm looks the chosen index up
                // in getFriends() again, so that list must keep its order until the user picks a
                // row.
                for (VKApiUserFull owner : friends) {
                    names.add(MessageText.getUserName(owner));
                    photos.add(MessageText.getOwnerPhotoUrl(owner));
                }
                DialogFragment dlg = ListDialog2.createWithImages(REQUEST_ACCOUNTS, TheApp.getAppContext().getString(R.string.label_settings_accounts), null, names, photos, false);
                dlg.setCancelable(true);
                showDialog(dlg, "users");
            }
        });
        getImageLoader().loadImage(VkSession.getInstance().getCurrentUserAvatar(), menuAvatar, R.drawable.person_image_empty_small_svg);
        item.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getListId() {
        return R.id.scroll_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);

        final View view = inflater.inflate(R.layout.fragment_settings_user, container, false);
        rootView5 = view;
        loadingView = rootView5.findViewById(R.id.loading);

        userImage = rootView5.findViewById(R.id.user_image);
        userName = rootView5.findViewById(R.id.user_name);

        logoutButton = rootView5.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current user's id; the dialog it opens uses request code 1, which
                // onConfirm handles as logout.
                showLogoutDialog(VkSession.getInstance().getCurrentUser().id);
            }
        });

        view.findViewById(R.id.btn_change_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo picked here comes back through showPreview, which starts the avatar
                // upload.
                showPhotoChooserFallback();
            }
        });

        view.findViewById(R.id.black_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(IntentFactory.openBlackList());
            }
        });

        view.findViewById(R.id.hidden_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(IntentFactory.openHiddenNews());
            }
        });

        view.findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(IntentFactory.openEditPrivacy());
            }
        });

        view.findViewById(R.id.security_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("change_password");
                openWebPage("https://m.vk.ru/settings?act=change_password", R.string.settings_title_security_password);
            }
        });
        view.findViewById(R.id.security_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("change_phone");
                openWebPage("https://m.vk.ru/activation?act=change_phone", R.string.settings_title_security_phone);
            }
        });
        view.findViewById(R.id.security_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("deactivate_account");
                openWebPage("https://m.vk.ru/settings?act=deactivate", R.string.settings_title_security_delete);
            }
        });

        return view;
    }

    @Override
    public void onCancel2(int requestCode, Object data) {
        // do nothing
    }

    @Override
    protected void onSendRequested() {
        // do nothing
    }

    @Override
    protected void onStickerIdSelected(String stickerId) {
        // do nothing
    }

    @Override
    public void onCommandRecoverableError(String command, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        // Both error paths dismiss the progress dialog so a failed command does not leave it on
        // screen.
        super.onCommandRecoverableError(command, errorCode, task);
        dismissProgressDialog();
    }

    @Override
    public void onCommandError(String command, ExceptionWithErrorCode errorCode, ApiTask<?> task) {
        super.onCommandError(command, errorCode, task);
        dismissProgressDialog();
    }

    @Override
    public void showPreview(String filePath, Bitmap previewBitmap) {
        showLoading();
        // parseInt throws if the active user id is not a decimal integer.
        pendingUploadId = VkSession.uploadAvatar(Integer.parseInt(VkSession.getInstance().getActiveUserId()), new File(filePath), commandReceiver);
    }

    @Override
    public void onCommandSuccess(String command, Object result) {
        // Only a VKApiUserFull result of the pending upload updates the avatars. Any other
        // successful command only dismisses the progress dialog below.
        if (TextUtils.equals(pendingUploadId, command) && result != null && result instanceof VKApiUserFull) {
            VKApiUserFull user = (VKApiUserFull) result;
            getImageLoader().displayImage(MessageText.getOwnerPhotoUrl(user), userImage, R.drawable.person_image_empty_svg);
            getImageLoader().loadImage(MessageText.getOwnerPhotoUrl(user), menuAvatar, R.drawable.person_image_empty_small_svg);
        }
        dismissProgressDialog();
    }

    @Override
    public void onConfirm(int requestCode, Object data) {
        // Code 1 is the logout dialog. The task is built with finish set to true, so the activity
        // closes even when another account takes over.
        if (requestCode == 1) {
            Analytics.logEvent("logout_profile");
            new LogoutTask(VkSession.getInstance().getCurrentUser().id, true).execute();
        } else if (requestCode == REQUEST_ACCOUNTS) {
            // data is the row index picked in the account list, for example 1 selects
            // getFriends().get(1); the cast fails if data is not an Integer.
            int index = ((Integer) data).intValue();
            VKApiOwner user = VkSession.getInstance().getFriends().get(index);
            VkSession.getInstance().login(String.valueOf(user.id));
            // Push info is refetched for the new account before the views are refreshed to show
            // it.
            VkSession.fetchPushInfo(false, false, null);

            refreshProfileViews();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // useCrop is set before any photo can be picked from this screen.
        useCrop = true;
        refreshProfileViews();
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the web pages is consumed here; every other code or result
        // goes to the base class.
        if (requestCode == REQUEST_WEB_PAGE) {
            if (resultCode == Activity.RESULT_OK) {
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
