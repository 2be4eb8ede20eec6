/*
 * Shows the root settings screen and sends each tap on an item to the matching screen or action.
 * onCreateView inflates the layout, records a usage event and registers this fragment as the click
 * listener for every item. onClick looks at the view id. Most branches log an analytics event and
 * call a navigation method on the host SettingsActivity. The language item instead opens a list
 * dialog with id 7, and the logout item either opens a logout dialog or finishes the activity.
 * onConfirm completes both dialogs: it saves the chosen language and restarts the app, or it runs
 * a LogoutTask. The remaining overrides do nothing.
 */
package app.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.SettingsActivity;
import com.vk.sdk.api.model.VKApiOwner;

import api.VkSession;
import app.dialog.StatefulListDialog;
import app.prefs.GeneralPrefs;
import app.util.Analytics;
import app.util.UsageStats;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsMainFragment extends BaseListFragment3 implements View.OnClickListener {
    private View mRootView;
    private View mLoading;
    
    public static SettingsMainFragment newInstance() {
        SettingsMainFragment fragment = new SettingsMainFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records a usage event each time the view is created, so a recreated view records it
        // again.
        UsageStats.record(32);

        mRootView = inflater.inflate(R.layout.fragment_settings_main, container, false);
        mLoading = mRootView.findViewById(R.id.loading);

        // Each item must be registered here for onClick to see it; an item left off this list
        // would not respond to taps.
        mRootView.findViewById(R.id.item_accounts).setOnClickListener(this);
        mRootView.findViewById(R.id.item_account_settings).setOnClickListener(this);
        mRootView.findViewById(R.id.item_general).setOnClickListener(this);
        mRootView.findViewById(R.id.item_notifications).setOnClickListener(this);
        mRootView.findViewById(R.id.item_about).setOnClickListener(this);
        mRootView.findViewById(R.id.item_language).setOnClickListener(this);
        mRootView.findViewById(R.id.item_logout).setOnClickListener(this);
        mRootView.findViewById(R.id.item_themes).setOnClickListener(this);
        mRootView.findViewById(R.id.item_pin).setOnClickListener(this);

        return mRootView;
    }

    @Override
    protected int getListId() {
        return R.id.scroll_view;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host is a SettingsActivity. When the fragment is detached,
        // getActivity returns null and the tap is ignored.
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.item_accounts:
                Analytics.logEvent("settings_account_accounts");
                activity.showAccountsSettings();
                break;

            case R.id.item_account_settings:
                Analytics.logEvent("settings_account_settings");
                activity.showAccountSettings();
                break;

            case R.id.item_general:
                Analytics.logEvent("settings_account_general");
                activity.showGeneralSettings();
                break;

            case R.id.item_notifications:
                Analytics.logEvent("settings_account_notifications");
                activity.showNotificationSettings();
                break;

            // Unlike most branches, this one logs no analytics event.
            case R.id.item_about:
                activity.showAboutSettings();
                break;

            case R.id.item_language:
                Analytics.logEvent("settings_language");

                // The rows of the dialog are the entries of the language string array, and the
                // value stored in GeneralPrefs is passed as the current selection.
                ArrayList<String> list = new ArrayList<>(Arrays.asList(TheApp.getAppContext().getResources()
                        .getStringArray(R.array.entries_languages)));

                // Dialog id 7 must match the language branch in onConfirm.
                androidx.fragment.app.DialogFragment d = StatefulListDialog.create(7,
                        TheApp.getAppContext().getString(R.string.label_settings_language),
                        null, list,
                        GeneralPrefs.getLanguage(TheApp.getAppContext()));
                d.setCancelable(true);
                showDialog(d, "tag_dialog_language");
                break;

            case R.id.item_themes:
                Analytics.logEvent("settings_theme");
                activity.showAppearanceSettings();
                break;

            case R.id.item_pin:
                Analytics.logEvent("settings_pin");
                activity.showPinSettings();
                break;

            case R.id.item_logout: {
                VKApiOwner currentUser = VkSession.getInstance().getCurrentUser();
                // With no signed-in user there is nothing to log out, so the settings activity is
                // simply closed.
                if (currentUser != null) {
                    // The logout confirmation arrives in onConfirm under dialog id 1, which parses
                    // its data as the user id.
                    showLogoutDialog(currentUser.id);
                } else {
                    finishActivity();
                }

                break;
            }
        }
    }

    /**
     * Does nothing, because this screen has no send action.
     */
    @Override
    protected void onSendRequested() {
    }

    @Override
    public void onConfirm(int dialogId, Object data) {
        if (dialogId == 7) {
            // language dialog: data is the selected position
            int position = (Integer) data;
            // The app is restarted right after the language is saved, so that the new choice takes
            // effect.
            GeneralPrefs.setLanguage(TheApp.getAppContext(), position, true);
            TheApp.restartApp(getActivity());
        } else if (dialogId == 1) {
            // logout dialog: data is the user id as a string
            Analytics.logEvent("logout_settings");
            // Integer.parseInt throws if the data is not numeric. THREAD_POOL_EXECUTOR lets this
            // task run in parallel with other AsyncTasks instead of waiting on the default serial
            // queue.
            new LogoutTask(Integer.parseInt((String) data), false)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Does nothing, because this screen does not use stickers.
     */
    @Override
    protected void onStickerIdSelected(String sticker) {
    }

    /**
     * Does nothing, because cancelling either dialog needs no handling.
     */
    @Override
    public void onCancel2(int dialogId, Object data) {
    }
}
