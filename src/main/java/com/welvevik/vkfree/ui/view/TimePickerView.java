/*
 * Keeps one Calendar behind two side-by-side texts, a date and a clock time. A tap opens a date or
 * time picker seeded from that Calendar; the chosen values come back through updateDate or
 * updateTime, which change only their own fields and redraw both texts. The set flag tells a real
 * choice apart from the Calendar's starting value, the current time.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import app.dialog.DatePickerFragment;
import app.dialog.TimePickerFragment;

/**
 * A date and a time, each shown as text; a tap on either opens the system picker (tagged with this view's tag), whose
 * answer comes back through {@link #updateDate} / {@link #updateTime}. {@link #getDate()} is 0 until one is chosen.
 */
public class TimePickerView extends LinearLayout {

    private final TextView dateText;
    private final TextView timeText;
    private final Calendar calendar = Calendar.getInstance();
    /**
     * False until setDate, updateDate or updateTime runs, so getDate reports 0 while the texts
     * still show the current time.
     */
    private boolean set;
    private long minDate;

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp in pixels: at density 2.0 this is 32 px of padding on each side.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        dateText = new TextView(context);
        timeText = new TextView(context);
        dateText.setPadding(pad, pad, pad, pad);
        timeText.setPadding(pad, pad, pad, pad);
        // Width 0 with weight 1 for each text makes the two split the row's width in half.
        addView(dateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(timeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The picker gets the shown moment and minDate; the context must be a FragmentActivity, or
        // the cast fails on tap.
        dateText.setOnClickListener(v -> DatePickerFragment.createAt(calendar.getTimeInMillis(), minDate, 0)
                .show(((FragmentActivity) getContext()).getSupportFragmentManager(), (String) getTag()));
        timeText.setOnClickListener(v -> TimePickerFragment.newInstance(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
                .show(((FragmentActivity) getContext()).getSupportFragmentManager(), (String) getTag()));
        show();
    }

    public void setDate(long time) {
        calendar.setTimeInMillis(time);
        set = true;
        show();
    }

    public long getDate() {
        return set ? calendar.getTimeInMillis() : 0;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void updateDate(int year, int month, int day) {
        // Calendar.set(year, month, day) leaves hour and minute alone, so a new date keeps a time
        // already chosen; month is 0-based, as Calendar reads it.
        calendar.set(year, month, day);
        set = true;
        show();
    }

    public void updateTime(int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        set = true;
        show();
    }

    private void show() {
        long time = calendar.getTimeInMillis();
        dateText.setText(DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        timeText.setText(DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_TIME));
    }
}
