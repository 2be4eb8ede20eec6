/*
 * Shows the session's accounts as rows that switch to or log out of that account, followed by an
 * add-account row that opens the login screen. populateAccounts rebuilds every row from VkSession
 * on resume, after a failed logout, and when the login screen returns RESULT_OK for request 10042.
 * Dialog confirmations arrive in onConfirm: id 1 runs LogoutTask on the thread pool and id 2
 * switches the active account. The inflater is set only in onActivityCreated, so populateAccounts
 * needs that step to have run first.
 */
package app.ui.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiUserFull;

import java.util.ArrayList;

import api.IntentFactory;
import api.VkSession;
import app.dialog.Callback;
import app.util.Analytics;
import app.util.AppLog;
import app.util.MessageText;

public class SettingsAccountsFragment extends BaseListFragment3 implements Callback {

    /**
     * Static entry point used by the Runnable posted in onActivityResult.
     */
    static void refreshAccountList(SettingsAccountsFragment settingsAccountsFragment) {
        settingsAccountsFragment.populateAccounts();
    }

    private LayoutInflater inflater;
    private View rootView2;
    private View loadingView;
    private LinearLayout accountsContainer;

    private void populateAccounts() {
        ArrayList<VKApiUserFull> accounts = VkSession.getInstance().getFriends();
        // Clearing first keeps repeated calls from adding rows twice.
        this.accountsContainer.removeAllViews();
        for (final VKApiUserFull user : accounts) {
            View item = this.inflater.inflate(R.layout.list_item_settings_account, this.accountsContainer, false);
            item.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id passed here comes back as data in onConfirm, which reads it as a
                    // String for both dialogs.
                    SettingsAccountsFragment.this.showLogoutDialog(user.getId());
                }
            });
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsAccountsFragment.this.showSwitchAccountDialog(user.getId());
                }
            });
            ((TextView) item.findViewById(R.id.text)).setText(MessageText.getUserName(user));
            ImageView image = (ImageView) item.findViewById(R.id.image);
            this.accountsContainer.addView(item);
            getImageLoader().loadImage(user.photo_100, image, R.drawable.person_image_empty_svg);
        }
        // The add row is always appended last, and styleAddAccountButton finds it by that
        // position.
        View addItem = this.inflater.inflate(R.layout.list_item_settings_account_add, this.accountsContainer, false);
        this.accountsContainer.addView(addItem);
        styleAddAccountButton();
    }

    private void styleAddAccountButton() {
        // The last child is the add row that populateAccounts has just appended.
        View addItem = this.accountsContainer.getChildAt(this.accountsContainer.getChildCount() - 1);
        ImageView image = (ImageView) addItem.findViewById(R.id.image);
        TextView text = (TextView) addItem.findViewById(R.id.text);
        int color = getSecondaryColor();
        image.setImageResource(R.drawable.ic_account_plus_svg);
        image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        text.setTextColor(color);
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10042 is matched in onActivityResult to refresh the list after a
                // successful login.
                SettingsAccountsFragment.this.startActivityForResult(IntentFactory.openLoginDirect(false), 10042);
            }
        });
    }

    public static SettingsAccountsFragment newInstance() {
        SettingsAccountsFragment fragment = new SettingsAccountsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);
        View root = inflater.inflate(R.layout.fragment_settings_accounts, container, false);
        this.rootView2 = root;
        this.loadingView = root.findViewById(R.id.loading);
        this.accountsContainer = (LinearLayout) root.findViewById(R.id.list_accounts);
        return root;
    }

    @Override
    protected void onLogoutFailed() {
        // Rebuilds the rows from the session's current list.
        populateAccounts();
    }

    @Override
    protected void onSendRequested() {
    }

    @Override
    protected void onStickerIdSelected(String stickerId) {
    }

    @Override
    public void onResume() {
        super.onResume();
        populateAccounts();
    }

    @Override
    protected int getListId() {
        return R.id.scroll_view;
    }

    @Override
    public void onCancel2(int dialogId, Object data) {
    }

    // Dialog 1 confirms a logout, dialog 2 confirms switching to another account.
    @Override
    public void onConfirm(int dialogId, Object data) {
        if (dialogId == 1) {
            Analytics.logEvent("logout_accounts");
            // The account id arrives as a String and is parsed to an int for LogoutTask, which
            // runs on the shared thread-pool executor.
            new LogoutTask(Integer.parseInt((String) data), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (dialogId == 2) {
            VkSession.getInstance().login((String) data);
            // After the switch, push info is fetched for the account that is now active.
            VkSession.fetchPushInfo(false, false, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // populateAccounts uses this inflater, so it must be set before the first onResume.
        this.inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the add-account request is handled here. The refresh is posted
        // to the container's queue, and every other result goes to the base class.
        if (requestCode == 10042 && resultCode == -1) {
            this.accountsContainer.post(new Runnable() {
                @Override
                public void run() {
                    SettingsAccountsFragment.refreshAccountList(SettingsAccountsFragment.this);
                }
            });
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
