/*
 * Registers a window insets listener at construction that turns the system bars' insets into a
 * Rect and passes it to the InsetsListener set last, then returns the insets as received so they
 * still dispatch onward. With no listener set, the insets go unreported.
 */
package com.welvevik.vkfree.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** The navigation drawer's scroll view, drawn under the status bar: it tells a listener the system bar insets it gets. */
public class ScrimInsetsScrollView extends ScrollView {

    public interface InsetsListener {
        void onInsetsChanged(Rect insets);
    }

    private InsetsListener listener;

    public ScrimInsetsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // A listener set after insets were applied hears nothing until the next time insets
            // are applied.
            if (listener != null) {
                listener.onInsetsChanged(new Rect(bars.left, bars.top, bars.right, bars.bottom));
            }
            return windowInsets;
        });
    }

    /**
     * Setting a new listener replaces the previous one, and null stops the reports.
     */
    public void setOnInsetsCallback(InsetsListener listener) {
        this.listener = listener;
    }
}
