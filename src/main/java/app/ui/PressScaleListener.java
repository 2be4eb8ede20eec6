package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Shrinks a button a little while a finger holds it; the touch still goes on to its click listener. */
public class PressScaleListener implements View.OnTouchListener {
    private static final float PRESSED_SCALE = 0.9f;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
        }
        return false;
    }
}
