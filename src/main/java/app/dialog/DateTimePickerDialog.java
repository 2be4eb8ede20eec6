/*
 * Shows a combined date-and-time picker in an AlertDialog and reports the chosen value, as a long,
 * to the hosting activity. newInstance stores the id, the starting value and the lower bound in
 * the arguments bundle, and onCreateDialog reads them back, builds the custom view and wires up
 * three buttons. The date and time listener methods push values picked elsewhere into the shared
 * timePicker field, which is only set once onCreateDialog has run. A value of 0 means "no time"
 * throughout: on input it leaves the picker alone, on confirm it is sent as null, and reset sends
 * 0 on purpose.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.TimePickerView;

public class DateTimePickerDialog extends DialogFragment implements DatePickerFragment.DateSelectionListener, TimePickerFragment.OnTimeSelectedListener {
    private int dialogId;
    private TimePickerView timePicker;

    /**
     * Both Long arguments are unboxed here, so passing null throws NullPointerException; pass 0 to
     * mean unset.
     */
    public static DateTimePickerDialog newInstance(int dialogId, Long date, Long minDate) {
        DateTimePickerDialog newFragment = new DateTimePickerDialog();
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putLong("date_time", date.longValue());
        args.putLong("min_date_time", minDate.longValue());
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after super.onStart, once the dialog and its window exist; the width comes
        // from the dialog_width dimension and the height wraps its content.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width), LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDateSelected(String tag, int year, int month, int day) {
        // Only the tag given to the picker in onCreateDialog is routed, and any other tag is
        // ignored. timePicker is assigned in onCreateDialog, so a call that arrives before then
        // would hit a null field.
        switch (tag) {
            case "TAG_TIMER_PICKER":
                this.timePicker.updateDate(year, month, day);
                return;
            default:
                return;
        }
    }

    @Override
    public void onTimeSelected(String tag, int hourOfDay, int minute) {
        // This uses the same routing as onDateSelected but updates only the hour and minute.
        switch (tag) {
            case "TAG_TIMER_PICKER":
                this.timePicker.updateTime(hourOfDay, minute);
                return;
            default:
                return;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long dateTime = getArguments().getLong("date_time");
        long dateMinTime = getArguments().getLong("min_date_time");
        this.dialogId = getArguments().getInt("dialog_id");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_timer, null);
        this.timePicker = (TimePickerView) view.findViewById(R.id.dialog_timer_picker);
        TextView cancelButton = (TextView) view.findViewById(R.id.dialog_custom_cancel);
        TextView confirmButton = (TextView) view.findViewById(R.id.dialog_custom_confirm);
        TextView resetButton = (TextView) view.findViewById(R.id.dialog_custom_reset);
        confirmButton.setText(getString(R.string.button_ok).toUpperCase());
        cancelButton.setText(getString(android.R.string.cancel).toUpperCase());
        resetButton.setText(getString(R.string.button_reset).toUpperCase());
        this.timePicker.setTag("TAG_TIMER_PICKER");
        // Zero counts as no value, so newInstance(id, 0L, 0L) leaves both the date and the minimum
        // at whatever the picker starts with.
        if (dateTime != 0) {
            this.timePicker.setDate(dateTime);
        }
        if (dateMinTime != 0) {
            this.timePicker.setMinDate(dateMinTime);
        }
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picker date of 0 is reported as null rather than 0, which keeps 0 free for the
                // reset button.
                Long time = null;
                if (DateTimePickerDialog.this.timePicker.getDate() != 0) {
                    time = Long.valueOf(DateTimePickerDialog.this.timePicker.getDate());
                }
                Activity activity = DateTimePickerDialog.this.getActivity();
                if (activity != null) {
                    // A host that doesn't implement Callback is finished instead of notified, and
                    // the dialog is dismissed either way.
                    if (activity instanceof Callback) {
                        ((Callback) activity).onConfirm(DateTimePickerDialog.this.dialogId, time);
                    } else {
                        activity.finish();
                    }
                }
                DateTimePickerDialog.this.dismiss();
            }
        };
        confirmButton.setOnClickListener(confirmListener);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = DateTimePickerDialog.this.getActivity();
                if (activity != null) {
                    // Cancel reports no value, through onCancel2 with null.
                    if (activity instanceof Callback) {
                        ((Callback) activity).onCancel2(DateTimePickerDialog.this.dialogId, null);
                    } else {
                        activity.finish();
                    }
                }
                DateTimePickerDialog.this.dismiss();
            }
        };
        cancelButton.setOnClickListener(cancelListener);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = DateTimePickerDialog.this.getActivity();
                if (activity != null) {
                    // Reset also goes through onConfirm, with 0, so the host can tell it apart
                    // from a confirmed time only by that value.
                    if (activity instanceof Callback) {
                        ((Callback) activity).onConfirm(DateTimePickerDialog.this.dialogId, Long.valueOf(0));
                    } else {
                        activity.finish();
                    }
                }
                DateTimePickerDialog.this.dismiss();
            }
        });
        builder.setView(view);
        return builder.create();
    }
}
