package app.util;

import android.widget.TextView;

import java.util.Locale;

public class DurationFormatter {

    /** Shows a duration in seconds as m:ss, or h:mm:ss from an hour on; hides the view when there is none. */
    public static void setDuration(TextView view, int seconds) {
        if (seconds <= 0) {
            view.setVisibility(android.view.View.GONE);
            return;
        }
        view.setVisibility(android.view.View.VISIBLE);
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        view.setText(h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s));
    }
}
