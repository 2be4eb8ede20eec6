package app.util;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.welvevik.vkfree.ui.BaseActivity;

public class StatusBarTinter {

    protected BaseActivity activity;

    private StatusBarTinter(BaseActivity activity) {
        this.activity = activity;
    }

    public static StatusBarTinter create(BaseActivity activity) {
        return new StatusBarTinter(activity);
    }

    public void setTintColor(int color) {
        setStatusBarColor(color);
    }

    /**
     * From API 35 the window colour has no visible effect for edge-to-edge apps, so a view sized
     * to the status bar inset is painted there instead.
     */
    public void setStatusBarColor(int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);

        if (Build.VERSION.SDK_INT >= 35) {
            // The insets listener set below replaces any other one on the decor view.
            ViewGroup decor = (ViewGroup) window.getDecorView();

            // Look for an existing overlay view tagged "status_bar_overlay_view".
            View statusBarOverlay = decor.findViewWithTag("status_bar_overlay_view");
            // Reusing the tagged overlay keeps repeated calls from stacking new views.
            if (statusBarOverlay == null) {
                // Create a new overlay view if it doesn't exist.
                statusBarOverlay = new View(activity);
                statusBarOverlay.setTag("status_bar_overlay_view");
                // Use top alignment and full width in the FrameLayout.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, 0);
                // Height stays 0 until the insets listener sets it.
                params.gravity = Gravity.TOP;
                statusBarOverlay.setLayoutParams(params);
                // Add the overlay on top of all other views.
                decor.addView(statusBarOverlay);
            }
            // Update the overlay's background color to the desired status bar color.
            statusBarOverlay.setBackgroundColor(color);

            // Capture the overlay in a final variable for use inside the lambda.
            final View finalStatusBarOverlay = statusBarOverlay;

            // Apply window insets so the overlay adjusts its height to the status bar area.
            ViewCompat.setOnApplyWindowInsetsListener(decor, (v, insets) -> {
                int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                ViewGroup.LayoutParams lp = finalStatusBarOverlay.getLayoutParams();
                if (lp == null) {
                    lp = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, top, Gravity.TOP);
                } else {
                    lp.height = top;
                }
                finalStatusBarOverlay.setLayoutParams(lp);
                // Insets are returned unconsumed so child views still receive them.
                return insets;
            });
            // Forces an insets pass so the overlay gets its height now.
            ViewCompat.requestApplyInsets(decor);
        }
    }
}
