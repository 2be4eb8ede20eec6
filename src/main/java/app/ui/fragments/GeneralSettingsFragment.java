package app.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.NavDrawerActivity;
import com.welvevik.vkfree.ui.view.IconDrawable;
import com.welvevik.vkfree.utils.StringUtils;
import com.vk.sdk.api.model.VKApiUserFull;

import api.VkSession;
import app.dialog.MessageDialog;
import app.dialog.StatefulListDialog;
import events.Events;
import app.prefs.GeneralPrefs;
import app.util.Analytics;
import app.util.AppLog;
import app.util.MessageText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class GeneralSettingsFragment
        extends BaseFragment {
    private String pendingSyncTag;

    private View rootView;
    private View loadingView;

    private AppCompatCheckBox optimizeImagesCheckBox;
    private AppCompatCheckBox loadNewsCheckBox;
    private AppCompatCheckBox filterPostsCheckBox;
    private AppCompatCheckBox invisibleCheckBox;
    private AppCompatCheckBox foreverOnlineCheckBox;
    private AppCompatCheckBox invisibleWarningCheckBox;
    private AppCompatCheckBox readCheckBox;
    private AppCompatCheckBox chatWithBotCheckBox;
    private TextView friendsOrderText;
    private TextView startScreenText;
    private TextView sideMenuText;

    public static GeneralSettingsFragment newInstance() {
        GeneralSettingsFragment f = new GeneralSettingsFragment();
        f.setArguments(new Bundle());

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);
        rootView = inflater.inflate(R.layout.fragment_settings_general, container, false);

        loadingView = rootView.findViewById(R.id.loading);
        optimizeImagesCheckBox = rootView.findViewById(R.id.checkbox_optimize_images);
        loadNewsCheckBox = rootView.findViewById(R.id.checkbox_load_news);
        filterPostsCheckBox = rootView.findViewById(R.id.checkbox_filter_posts);
        View syncTime = rootView.findViewById(R.id.sync_time);
        syncTime.setOnClickListener(view -> {
            TheApp.setTimeOffset(0L, 0L);
            GeneralPrefs.saveServerTime(0L, false);
            setLoadingVisible(true);
            pendingSyncTag = VkSession.fetchServerTime(commandReceiver);
        });
        readCheckBox = rootView.findViewById(R.id.checkbox_read);
        invisibleCheckBox = rootView.findViewById(R.id.checkbox_invisible);
        invisibleWarningCheckBox = rootView.findViewById(R.id.checkbox_invisible_warning);
        foreverOnlineCheckBox = rootView.findViewById(R.id.checkbox_forever_online);
        chatWithBotCheckBox = rootView.findViewById(R.id.chat_with_bot);
        View friendsOrderView = rootView.findViewById(R.id.extended_friends_order);
        friendsOrderView.setOnClickListener(view -> {
            ArrayList<String> data = new ArrayList<String>(Arrays.asList(TheApp.getAppContext().getResources().getStringArray(R.array.entries_friends_order)));
            DialogFragment dialog = StatefulListDialog.create(9,
                    TheApp.getAppContext().getString(R.string.label_settings_friends_order), null, data, GeneralPrefs.getFriendsOrder());
            dialog.setCancelable(true);
            showDialog(dialog, "tag_dialog_friends_order");
        });
        friendsOrderView.findViewById(R.id.user_avatar).setVisibility(View.GONE);
        ((TextView) friendsOrderView.findViewById(R.id.user_name))
                .setText(TheApp.getAppContext().getString(R.string.label_settings_friends_order));
        friendsOrderText = friendsOrderView.findViewById(R.id.user_role);
        int type = GeneralPrefs.getFriendsOrder();
        friendsOrderText.setText(TheApp.getAppContext().getResources().getStringArray(R.array.entries_friends_order)[type]);

        View sideMenuView = rootView.findViewById(R.id.extended_show_in_side_menu);
        if (!TheApp.isReaderVariant()) {
            sideMenuView.setVisibility(View.GONE);
        }
        sideMenuView.setOnClickListener(view -> {
            ArrayList<String> data = new ArrayList<String>(Arrays.asList(TheApp.getAppContext().getResources().getStringArray(R.array.entries_side_menu)));
            DialogFragment dialog = StatefulListDialog.create(36,
                    TheApp.getAppContext().getString(R.string.label_forever_online_side_menu), null, data, GeneralPrefs.getSideMenuOption());
            dialog.setCancelable(true);
            showDialog(dialog, "tag_dialog_side_menu");
        });
        sideMenuView.findViewById(R.id.user_avatar).setVisibility(View.GONE);
        ((TextView) sideMenuView.findViewById(R.id.user_name))
                .setText(TheApp.getAppContext().getString(R.string.label_forever_online_side_menu));
        sideMenuText = sideMenuView.findViewById(R.id.user_role);
        sideMenuText.setText(TheApp.getAppContext().getResources().getStringArray(R.array.entries_side_menu)[GeneralPrefs.getSideMenuOption()]);

        View selectStartScreenView = rootView.findViewById(R.id.extended_select_start_screen);
        selectStartScreenView.setOnClickListener(view -> {
            ArrayList<String> data = new ArrayList<String>(Arrays.asList(TheApp.getAppContext().getResources().getStringArray(R.array.entries_start_screen)));
            DialogFragment dialog = StatefulListDialog.create(37,
                    TheApp.getAppContext().getString(R.string.label_select_start_screen), null, data, GeneralPrefs.getStartScreenOption());
            dialog.setCancelable(true);
            showDialog(dialog, "tag_dialog_start_screen");
        });
        selectStartScreenView.findViewById(R.id.user_avatar).setVisibility(View.GONE);
        ((TextView) selectStartScreenView.findViewById(R.id.user_name))
                .setText(TheApp.getAppContext().getString(R.string.label_select_start_screen));
        startScreenText = selectStartScreenView.findViewById(R.id.user_role);
        startScreenText.setText(TheApp.getAppContext().getResources().getStringArray(R.array.entries_start_screen)[GeneralPrefs.getStartScreenOption()]);

        return rootView;
    }

    @Override
    protected int getListId() {
        return R.id.scroll_view;
    }

    @Override
    public void onConfirm(int id, Object data) {
        switch (id) {
            case 9: {
                int order = (Integer) data;
                GeneralPrefs.setFriendsOrder(order, true);

                friendsOrderText.setText(TheApp.getAppContext().getResources().getStringArray(R.array.entries_friends_order)[order]);
                break;
            }
            case 36: {
                int option = (Integer) data;
                GeneralPrefs.setSideMenuOption(option, true);

                sideMenuText.setText(TheApp.getAppContext().getResources().getStringArray(R.array.entries_side_menu)[option]);
                break;
            }
            case 37: {
                int option = (Integer) data;
                GeneralPrefs.setStartScreenOption(option, true);

                startScreenText.setText(TheApp.getAppContext().getResources().getStringArray(R.array.entries_start_screen)[option]);

                Analytics.logEventWithValue("start_screen_change", option);
                break;
            }
        }
    }

    @Override
    public void onCancel2(int id, Object data) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IconDrawable id = new IconDrawable(getActivity());
        id.setBounds(0, 0, id.getIntrinsicWidth(), id.getIntrinsicHeight());
        invisibleCheckBox.setCompoundDrawables(null, null, id, null);
        invisibleCheckBox.setChecked(GeneralPrefs.isInvisible());
        invisibleCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DialogFragment dialog = NavDrawerActivity.createInvisibleDialog(5);
                showDialog(dialog, "tag_dialog_invisible");
                // Invisible mode and forever online exclude each other
                foreverOnlineCheckBox.setChecked(false);

                Analytics.logEvent("mode_invisible_settings_on");
            }
            GeneralPrefs.setInvisible(isChecked, false);
        });

        id = new IconDrawable(getActivity());
        id.setBounds(0, 0, id.getIntrinsicWidth(), id.getIntrinsicHeight());
        optimizeImagesCheckBox.setCompoundDrawables(null, null, id, null);
        optimizeImagesCheckBox.setChecked(GeneralPrefs.isOptimizeImage());
        optimizeImagesCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> GeneralPrefs.setOptimizeImage(isChecked, false));

        id = new IconDrawable(getActivity());
        id.setBounds(0, 0, id.getIntrinsicWidth(), id.getIntrinsicHeight());
        readCheckBox.setCompoundDrawables(null, null, id, null);
        readCheckBox.setChecked(GeneralPrefs.isReadMessages());
        readCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                Analytics.logEvent("mode_unread_settings_on");
            }
            GeneralPrefs.setReadMessages(isChecked, false);
        });

        id = new IconDrawable(getActivity());
        id.setBounds(0, 0, id.getIntrinsicWidth(), id.getIntrinsicHeight());
        loadNewsCheckBox.setCompoundDrawables(null, null, id, null);
        loadNewsCheckBox.setChecked(GeneralPrefs.isLoadNews());
        loadNewsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> GeneralPrefs.setLoadNews(isChecked, false));

        id = new IconDrawable(getActivity());
        id.setBounds(0, 0, id.getIntrinsicWidth(), id.getIntrinsicHeight());
        invisibleWarningCheckBox.setCompoundDrawables(null, null, id, null);
        invisibleWarningCheckBox.setChecked(GeneralPrefs.isShowInvisibleWarning());
        invisibleWarningCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> GeneralPrefs.setShowInvisibleWarning(isChecked, false));

        id = new IconDrawable(getActivity());
        id.setBounds(0, 0, id.getIntrinsicWidth(), id.getIntrinsicHeight());
        foreverOnlineCheckBox.setCompoundDrawables(null, null, id, null);
        foreverOnlineCheckBox.setChecked(GeneralPrefs.isForeverOnline());
        foreverOnlineCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DialogFragment dialog = MessageDialog.newInstanceWithOptions(35,
                        3,
                        TheApp.getAppContext().getString(R.string.label_forever_online),
                        TheApp.getAppContext().getString(R.string.label_forever_online_hint),
                        TheApp.getAppContext().getString(R.string.button_ok),
                        false,
                        null, 0);
                dialog.setCancelable(true);
                showDialog(dialog, "tag_dialog_forever_online");
                invisibleCheckBox.setChecked(false);
            }
            GeneralPrefs.setForeverOnline(isChecked, false);

            Events.onOnlineSettingsChanged();
        });

        id = new IconDrawable(getActivity());
        id.setBounds(0, 0, id.getIntrinsicWidth(), id.getIntrinsicHeight());
        chatWithBotCheckBox.setCompoundDrawables(null, null, id, null);
        chatWithBotCheckBox.setChecked(GeneralPrefs.isBotVisible());
        chatWithBotCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> GeneralPrefs.setBotVisible(isChecked, false));
        chatWithBotCheckBox.setVisibility(StringUtils.isDisabled() ? View.VISIBLE : View.GONE);

        id = new IconDrawable(getActivity());
        id.setBounds(0, 0, id.getIntrinsicWidth(), id.getIntrinsicHeight());
        filterPostsCheckBox.setCompoundDrawables(null, null, id, null);
        filterPostsCheckBox.setChecked(GeneralPrefs.isFilterPosts());
        filterPostsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> GeneralPrefs.setFilterPosts(isChecked, false));

        // The post filter option is shown only to users with a known age of at least 18
        boolean ageSet = false;
        final VKApiUserFull user = VkSession.getInstance().getCurrentUser();
        if (user != null && user.bdate != null) {
            int year = MessageText.getBirthYear(user);
            if (year != -1) {
                Calendar calendar = Calendar.getInstance();
                int age = calendar.get(Calendar.YEAR) - year;
                if (age >= 18) {
                    ageSet = true;
                }
            }
        }
        filterPostsCheckBox.setVisibility(ageSet ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCommandSuccess(String tag, Object data) {
        if (TextUtils.equals(tag, pendingSyncTag)) {
            setLoadingVisible(false);
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.label_sync_time_complete, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onCommandSuccess(tag, data);
        }
    }
}
