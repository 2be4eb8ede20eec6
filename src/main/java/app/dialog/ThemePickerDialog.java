/*
 * Lets the user pick one of nineteen app themes from a grid of image selectors and reports the
 * chosen theme id to the hosting activity. onCreateDialog reads the saved theme from GeneralPrefs
 * and binds each selector through bindThemeOption. That method tints the selector, marks the
 * current theme with a check icon and attaches a click handler that sends the id through onConfirm
 * and then dismisses. Ids 16 to 18 go through tintThemeOption, which also colours a separate
 * accent image. The cancel label uses the fragment's own onClick, which reports onCancel2.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.prefs.GeneralPrefs;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;

public class ThemePickerDialog extends DialogFragment implements View.OnClickListener {
    private int dialogId;

    /**
     * This first binds the selector as usual and then colours the accent image with the given
     * secondary colour. For themes 16 and up, bindThemeOption leaves the selector background
     * untinted.
     */
    private void tintThemeOption(ImageView selector, ImageView accent, int accentColor, int theme, int currentTheme) {
        bindThemeOption(selector, R.color.black, theme, currentTheme);
        Drawable d = accent.getDrawable();
        // mutate gives this drawable its own state, so the colour filter doesn't spread to other
        // views built from the same resource.
        d.mutate();
        d.setColorFilter(TheApp.getAppContext().getResources().getColor(accentColor), PorterDuff.Mode.SRC_ATOP);
    }

    private void bindThemeOption(ImageView option, int bgColor, final int theme, int currentTheme) {
        // Themes from 16 on keep the selector's own background
        if (theme < 16) {
            Drawable d = option.getBackground();
            d.mutate();
            // SRC_ATOP keeps the background's shape and alpha while replacing its colour with
            // bgColor.
            d.setColorFilter(TheApp.getAppContext().getResources().getColor(bgColor), PorterDuff.Mode.SRC_ATOP);
        }
        // Only an exact match gets the check icon, so a stored theme outside the ids bound here
        // leaves every option unmarked.
        if (theme == currentTheme) {
            option.setImageResource(R.drawable.ic_ok_svg);
        }
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = ThemePickerDialog.this.getActivity();
                // The final theme parameter is captured per call, so each option's listener sends
                // its own id. A host that doesn't implement Callback is not notified, but the
                // dialog still closes.
                if (activity != null && activity instanceof Callback) {
                    ((Callback) activity).onConfirm(ThemePickerDialog.this.dialogId, theme);
                }
                try {
                    ThemePickerDialog.this.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    public static ThemePickerDialog newInstance(int dialogId) {
        ThemePickerDialog newFragment = new ThemePickerDialog();
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dialogId = getArguments().getInt("dialog_id");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_themes, null);
        // Screen order doesn't follow id order: theme1_selector is id 3 and theme9_selector is id
        // 0. For ids 0 to 15 the colour resource is numbered one higher than the id, so id 0 uses
        // theme1_primary and id 15 uses theme16_primary.
        int currentTheme = GeneralPrefs.getTheme();
        tintThemeOption((ImageView) view.findViewById(R.id.theme_dark1_selector), (ImageView) view.findViewById(R.id.theme_dark1_accent), R.color.theme_dark_1_secondary, 16, currentTheme);
        tintThemeOption((ImageView) view.findViewById(R.id.theme_dark2_selector), (ImageView) view.findViewById(R.id.theme_dark2_accent), R.color.theme_dark_2_secondary, 17, currentTheme);
        tintThemeOption((ImageView) view.findViewById(R.id.theme_dark3_selector), (ImageView) view.findViewById(R.id.theme_dark3_accent), R.color.theme_dark_3_secondary, 18, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme1_selector), R.color.theme4_primary, 3, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme2_selector), R.color.theme5_primary, 4, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme3_selector), R.color.theme6_primary, 5, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme4_selector), R.color.theme7_primary, 6, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme5_selector), R.color.theme8_primary, 7, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme6_selector), R.color.theme2_primary, 1, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme7_selector), R.color.theme9_primary, 8, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme8_selector), R.color.theme10_primary, 9, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme9_selector), R.color.theme1_primary, 0, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme10_selector), R.color.theme11_primary, 10, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme11_selector), R.color.theme12_primary, 11, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme12_selector), R.color.theme13_primary, 12, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme13_selector), R.color.theme14_primary, 13, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme14_selector), R.color.theme15_primary, 14, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme15_selector), R.color.theme16_primary, 15, currentTheme);
        bindThemeOption((ImageView) view.findViewById(R.id.theme16_selector), R.color.theme3_primary, 2, currentTheme);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_themes_cancel);
        cancel.setText(getString(R.string.label_cancel).toUpperCase());
        cancel.setOnClickListener(this);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        // Only the cancel label is registered with this listener, and the id check stops any other
        // view from reporting a cancel. The dialog is dismissed in every case.
        if (activity != null && activity instanceof Callback && view.getId() == R.id.dialog_themes_cancel) {
            ((Callback) activity).onCancel2(this.dialogId, null);
        }
        try {
            dismiss();
        } catch (Exception e) {
        }
    }
}
