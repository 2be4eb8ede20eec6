/*
 * Settings screen for the day theme: a checkbox toggles day mode, and two rows show and edit its
 * start and end times, all read from and written to GeneralPrefs as "HH:mm" strings. Tapping a row
 * parses the stored time and opens a TimePickerFragment tagged "tag_start" or "tag_end". The
 * picker reports back through onTimeSelected, which uses the tag to choose which preference and
 * label to update. The rows are enabled only while day mode is off, and that rule is applied both
 * when the checkbox is set up and on each toggle.
 */
package app.ui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.view.IconDrawable;

import app.dialog.TimePickerFragment;
import app.prefs.GeneralPrefs;
import app.util.AppLog;
import java.util.Locale;

public class DayThemeFragment extends BaseFragment implements TimePickerFragment.OnTimeSelectedListener {

    /**
     * These views are captured in onCreateView and used later by onActivityCreated and
     * onTimeSelected, so both rely on onCreateView having run first.
     */
    private View rootView;
    private View loadingView;
    private AppCompatCheckBox darkModeCheckBox;
    private View startTimeRow;
    private View endTimeRow;
    private TextView startTimeText;
    private TextView endTimeText;

    public static DayThemeFragment newInstance() {
        DayThemeFragment fragment = new DayThemeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.verboseTagged(32);

        View v = inflater.inflate(R.layout.fragment_settings_day_theme, container, false);
        rootView = v;

        loadingView = v.findViewById(R.id.loading);
        darkModeCheckBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox_day_mode);
        startTimeRow = v.findViewById(R.id.day_start);
        startTimeRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored value is split on the colon, so "07:30" gives hour 7 and minute 30 as
                // the picker's initial values; the value must contain a colon with numeric parts
                // on both sides for split[1] and parseInt to succeed.
                final String start = GeneralPrefs.getDayModeStart();
                String[] split = start.split(":");
                // The "tag_start" tag is what onTimeSelected matches to route the chosen time to
                // the start preference.
                TimePickerFragment.newInstance(Integer.parseInt(split[0]), Integer.parseInt(split[1]))
                        .show(DayThemeFragment.this.getFragmentManager(), "tag_start");
            }
        });

        // The row reuses a layout with avatar, name and role views: the avatar is hidden, the name
        // view holds the label and the role view shows the current time.
        startTimeRow.findViewById(R.id.user_avatar).setVisibility(View.GONE);
        ((TextView) startTimeRow.findViewById(R.id.user_name)).setText(TheApp.getAppContext().getString(R.string.label_day_theme_start));
        startTimeText = ((TextView) startTimeRow.findViewById(R.id.user_role));
        startTimeText.setText(GeneralPrefs.getDayModeStart());

        endTimeRow = v.findViewById(R.id.day_end);
        // Works like the start row, but reads the end time and tags the picker "tag_end".
        endTimeRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String end = GeneralPrefs.getDayModeEnd();
                String[] split = end.split(":");
                TimePickerFragment.newInstance(Integer.parseInt(split[0]), Integer.parseInt(split[1]))
                        .show(DayThemeFragment.this.getFragmentManager(), "tag_end");
            }
        });

        endTimeRow.findViewById(R.id.user_avatar).setVisibility(View.GONE);
        ((TextView) endTimeRow.findViewById(R.id.user_name)).setText(TheApp.getAppContext().getString(R.string.label_day_theme_end));
        endTimeText = ((TextView) endTimeRow.findViewById(R.id.user_role));
        endTimeText.setText(GeneralPrefs.getDayModeEnd());

        return v;
    }

    @Override
    protected int getListId() {
        // Gives the base class the id of the scroll view in this layout.
        return R.id.scroll_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Drawable icUser = new IconDrawable(getActivity());
        // The icon needs its bounds set explicitly, because setCompoundDrawables uses the
        // drawable's existing bounds rather than measuring it.
        icUser.setBounds(0, 0, icUser.getIntrinsicWidth(), icUser.getIntrinsicHeight());
        darkModeCheckBox.setCompoundDrawables(null, null, icUser, null);
        // The saved state is applied before the listener is attached, so restoring it neither
        // writes back to preferences nor runs the enable logic.
        darkModeCheckBox.setChecked(GeneralPrefs.isDayMode());
        darkModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneralPrefs.setDayMode(isChecked, false);
                // Checking day mode disables both time rows, and unchecking enables them again.
                endTimeRow.setEnabled(!isChecked);
                startTimeRow.setEnabled(!isChecked);
            }
        });

        // Applies the same enable rule once at startup, since setChecked above ran before any
        // listener was attached.
        endTimeRow.setEnabled(!GeneralPrefs.isDayMode());
        startTimeRow.setEnabled(!GeneralPrefs.isDayMode());
    }

    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        // Locale.US keeps ASCII digits and two-digit padding, so hour 7 and minute 5 become
        // "07:05", the same form the row click handlers split apart again.
        final String time = String.format(Locale.US, "%02d:%02d", hour, minute);
        if (TextUtils.equals(tag, "tag_start")) {
            GeneralPrefs.setDayModeStart(time, false);
            // The label update is posted to the view's queue, so it runs on the UI thread after
            // the preference has been saved.
            startTimeText.post(new Runnable() {

                @Override
                public void run() {
                    startTimeText.setText(time);
                }
            });
        } else if (TextUtils.equals(tag, "tag_end")) {
            // End-time results are stored and shown the same way, and a tag that matches neither
            // branch is ignored.
            GeneralPrefs.setDayModeEnd(time, false);
            endTimeText.post(new Runnable() {

                @Override
                public void run() {
                    endTimeText.setText(time);
                }
            });
        }
    }

    @Override
    public void onCancel2(int id, Object data) {
    }

    @Override
    public void onConfirm(int id, Object data) {
    }
}
