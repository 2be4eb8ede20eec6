/*
 * Wraps the platform TimePickerDialog in a fragment, seeded with the hour and minute from its
 * arguments. It forwards the chosen time to the hosting activity when that activity implements
 * OnTimeSelectedListener.
 */
package app.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSelectedListener {
        void onTimeSelected(String tag, int hourOfDay, int minute);
    }

    public static TimePickerFragment newInstance(int hour, int minute) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int hour = getArguments().getInt("hour");
        int minute = getArguments().getInt("minute");
        // The final true selects the 24-hour clock, so hourOfDay comes back in the range 0 to 23.
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        FragmentActivity activity = getActivity();
        // The fragment's own tag is passed on so the activity can tell which picker answered.
        if (activity != null && (activity instanceof OnTimeSelectedListener)) {
            ((OnTimeSelectedListener) activity).onTimeSelected(getTag(), hourOfDay, minute);
        }
    }
}
