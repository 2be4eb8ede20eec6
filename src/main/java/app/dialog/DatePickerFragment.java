/*
 * Builds a date-picker dialog from a start date and optional min/max bounds kept in the fragment's
 * arguments, so the values survive re-creation. Each factory reduces its inputs to year,
 * zero-based month, day and two millisecond bounds and hands them to create. onCreateDialog reads
 * them back and applies only the non-zero bounds. When the user sets a date, the result goes to
 * the host activity if it implements DateSelectionListener, keyed by this fragment's tag.
 */
package app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * Диалог выбора даты
 * <p/>
 * Использование: {@link DatePickerFragment#create(int, int, int, long, long)}
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Opens on the given time with the current moment as the earliest allowed date and no upper
     * bound, since a maxDate of 0 is skipped in onCreateDialog.
     */
    public static DatePickerFragment createSelected(final long timeInMils) {
        return createAt(timeInMils, new Date().getTime(), 0);
    }

    public static DatePickerFragment create(final int year, final int month, final int day, final long minDate, final long maxDate) {

        DatePickerFragment instance = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);
        bundle.putLong("minDate", minDate);
        bundle.putLong("maxDate", maxDate);

        instance.setArguments(bundle);

        return instance;

    }

    /**
     * A timeInMils of 0 keeps the calendar at the current date. The month comes from
     * Calendar.MONTH, so January is 0, which is what DatePickerDialog expects.
     */
    public static DatePickerFragment createAt(final long timeInMils, final long minDate, final long maxDate) {
        Calendar calendar = Calendar.getInstance();
        if (timeInMils != 0) {
            calendar.setTimeInMillis(timeInMils);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return DatePickerFragment.create(year, month, day, minDate, maxDate);
    }

    public static DatePickerFragment createWithDefaultRange(final int year, final int month, final int day) {
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, so the lower bound keeps the current time of day; the
        // upper bound is now.
        cal.set(1900, Calendar.JANUARY, 1);

        return DatePickerFragment.create(year, month, day, cal.getTimeInMillis(), new Date().getTime());
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");
        long minDate = getArguments().getLong("minDate");
        long maxDate = getArguments().getLong("maxDate");

        DatePickerDialog dlg = new DatePickerDialog(getActivity(), this, year, month, day);
        if (minDate != 0) {
            dlg.getDatePicker().setMinDate(minDate);
        }
        if (maxDate != 0) {
            dlg.getDatePicker().setMaxDate(maxDate);
        }

        return dlg;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        FragmentActivity host = getActivity();
        // The tag the fragment was shown with becomes the key, letting one host tell several
        // pickers apart. A host without the interface gets nothing.
        if (host != null && (host instanceof DateSelectionListener)) {
            ((DateSelectionListener) host).onDateSelected(getTag(), year, month, day);
        }
    }

    /**
     * Интерфейс обратного вызова для оповещения об выборе даты
     */
    public interface DateSelectionListener {
        /**
         * Выбрана дата из диалога
         *
         * @param key   ключ для возврата выбора
         * @param year  год
         * @param month месяц
         * @param day   день
         */
        void onDateSelected(final String key, final int year, final int month, final int day);
    }

}
