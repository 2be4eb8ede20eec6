/*
 * Appearance settings screen. It covers the theme choice, the day-theme schedule row in the reader
 * variant, chat background options and a background image picker. onCreateView binds the views and
 * the click handlers. onActivityCreated copies the stored GeneralPrefs values into the checkboxes
 * before attaching the listeners that write changes straight back. onResume hides the
 * separate-image controls and, in the reader variant, refreshes the day-theme summary. A picked
 * image goes from handlePickedUri to FileCopyTask, and onFileUploaded displays an image URL once
 * one is reported.
 */
package app.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.SettingsActivity;

import app.dialog.ThemePickerDialog;
import app.prefs.GeneralPrefs;
import app.util.AppLog;
public class AppearanceSettingsFragment extends BaseAttachmentFragment {

    /**
     * Request code for the theme picker dialog, checked in onConfirm.
     */
    private static final int REQUEST_THEME_PICKER = 7000;

    private View rootView6;
    private View loadingView;
    private AppCompatCheckBox backgroundImageCheckbox;
    private AppCompatCheckBox transparentBackgroundCheckbox;
    private AppCompatCheckBox separateImageCheckbox;
    private TextView themeSelector;
    private View imagesSelector;

    private ImageView backgroundImage;
    private View separateImagePromo;
    private TextView dayThemeSubtitle;

    /**
     * onResume calls this each time, so the promo and its checkbox stay hidden even though
     * onActivityCreated still binds that checkbox.
     */
    private void hideSeparateImagePromo() {
        separateImagePromo.setVisibility(View.GONE);
        separateImageCheckbox.setVisibility(View.GONE);
    }

    public static AppearanceSettingsFragment newInstance32() {
        Bundle args = new Bundle();

        AppearanceSettingsFragment fragment = new AppearanceSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getListId() {
        return R.id.scroll_view;
    }

    /**
     * With day mode always on, the short "always" label is shown. Otherwise the stored start and
     * end are joined with " - ", so a start S and an end E read "S - E".
     */
    private void updateDayThemeSubtitle() {
        StringBuilder sb = new StringBuilder();
        if (GeneralPrefs.isDayMode()) {
            sb.append(TheApp.getAppContext().getString(R.string.label_day_theme_always_short));
        } else {
            sb.append(GeneralPrefs.getDayModeStart());
            sb.append(" - ");
            sb.append(GeneralPrefs.getDayModeEnd());
        }

        dayThemeSubtitle.setText(sb.toString());
    }

    /**
     * The image-related controls follow the background checkbox, which itself stays enabled. When
     * they are disabled, the preview is dimmed to half opacity.
     */
    private void setImageControlsEnabled(boolean isEnabled) {
        separateImageCheckbox.setEnabled(isEnabled);
        transparentBackgroundCheckbox.setEnabled(isEnabled);
        imagesSelector.setEnabled(isEnabled);
        backgroundImage.setAlpha(isEnabled ? 1f : 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);

        rootView6 = inflater.inflate(R.layout.fragment_settings_themes, container, false);
        final View view = rootView6;
        loadingView = rootView6.findViewById(R.id.loading);

        backgroundImageCheckbox = rootView6.findViewById(R.id.checkbox_bg_image);
        transparentBackgroundCheckbox = rootView6.findViewById(R.id.checkbox_bg_transparent);
        separateImageCheckbox = rootView6.findViewById(R.id.checkbox_separate_image);
        separateImagePromo = rootView6.findViewById(R.id.checkbox_separate_image_promo);
        backgroundImage = rootView6.findViewById(R.id.image);

        themeSelector = rootView6.findViewById(R.id.themes_selector);
        // Theme names are indexed by the stored theme value.
        String[] themes = TheApp.getAppContext().getResources().getStringArray(R.array.entries_themes);
        themeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dlg = ThemePickerDialog.newInstance(REQUEST_THEME_PICKER);
                dlg.setCancelable(true);
                showDialog(dlg, "tag_dialog_themes");
            }
        });

        View dayThemeView = rootView6.findViewById(R.id.day_theme_settings);
        dayThemeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host to be SettingsActivity; the null check covers a
                // fragment that is no longer attached.
                SettingsActivity activity = (SettingsActivity) getActivity();
                if (activity != null) {
                    activity.showDayThemeSettings();
                }
            }
        });
        // The row reuses a user-item layout: the avatar is hidden, and the name and role text
        // views serve as title and subtitle.
        dayThemeView.findViewById(R.id.user_avatar).setVisibility(View.GONE);
        TextView dayThemeTitle = dayThemeView.findViewById(R.id.user_name);
        dayThemeTitle.setText(TheApp.getAppContext().getString(R.string.label_day_theme_settings));
        dayThemeSubtitle = dayThemeView.findViewById(R.id.user_role);

        int val = GeneralPrefs.getTheme();
        // A stored value past the end of the array falls back to the first entry. For example,
        // with 4 entries a stored 6 shows themes[0].
        if (val < themes.length) {
            themeSelector.setText(themes[val]);
        } else {
            themeSelector.setText(themes[0]);
        }

        imagesSelector = rootView6.findViewById(R.id.images_selector);
        imagesSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooserFallback();
            }
        });

        // The reader variant shows the day-theme row and hides the theme selector; other variants
        // do the opposite.
        if (TheApp.isReaderVariant()) {
            themeSelector.setVisibility(View.GONE);
        } else {
            dayThemeView.setVisibility(View.GONE);
        }

        return view;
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
    public void onCancel2(int requestCode, Object data) {
        // do nothing
    }

    @Override
    protected void onFileUploaded(String url) {
        // A null or empty URL is ignored, and the current preview stays.
        if (!TextUtils.isEmpty(url)) {
            backgroundImage.setVisibility(View.VISIBLE);
            getImageLoader().loadImage(url, backgroundImage, R.drawable.bg_default_image);
        }
    }

    @Override
    protected void handlePickedUri(Uri uri) {
        new FileCopyTask(null).execute(uri);
    }

    @Override
    public void onConfirm(int requestCode, Object data) {
        if (requestCode == REQUEST_THEME_PICKER) {
            // data is the index chosen in the theme picker. It is saved, then the app restarts at
            // once.
            GeneralPrefs.setTheme((Integer) data, true);
            TheApp.restartApp(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        hideSeparateImagePromo();
        if (TheApp.isReaderVariant()) {
            updateDayThemeSubtitle();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each checkbox is set before its listener is attached, so loading the stored values does
        // not write them back.
        backgroundImageCheckbox.setChecked(GeneralPrefs.isChatBg());
        backgroundImageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneralPrefs.setChatBg(isChecked, false);
                setImageControlsEnabled(isChecked);
            }
        });

        transparentBackgroundCheckbox.setChecked(GeneralPrefs.isChatTransparent());
        transparentBackgroundCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneralPrefs.setChatTransparent(isChecked, false);
            }
        });

        // The initial state comes from isAlwaysEnabled, while a toggle is saved through
        // setChatBgIndividual.
        separateImageCheckbox.setChecked(GeneralPrefs.isAlwaysEnabled());
        separateImageCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneralPrefs.setChatBgIndividual(isChecked, false);
            }
        });

        String url = GeneralPrefs.getChatBgPath();
        if (!TextUtils.isEmpty(url)) {
            backgroundImage.setVisibility(View.VISIBLE);
            getImageLoader().loadImage(url, backgroundImage, R.drawable.bg_default_image);
        }

        // The listener fires only on changes, so the initial enabled state is applied here.
        setImageControlsEnabled(GeneralPrefs.isChatBg());
    }
}
