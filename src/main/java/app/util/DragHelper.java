/*
 * Serves one RecyclerView as both an item decoration and an item touch listener. It only draws
 * when added as a decoration and only drags when added as a touch listener. A down on the handle
 * snapshots the row and records its adapter position. Intercept then claims the gesture, each move
 * updates the finger's y and redraws, and onDrawOver paints the snapshot there. On lift, the row
 * under the finger gives the target position and the listener gets both positions; a cancel ends
 * the drag without telling it.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reorders a list by dragging an item by its handle: the item follows the finger, drawn over the list, and where it
 * is dropped the listener is told the positions it moved from and to.
 */
public class DragHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface DragListener {
        void onItemMoved(int from, int to);
    }

    private final Paint paint = new Paint();
    private int handleId;
    private DragListener listener;
    /**
     * Adapter position where the drag began, or NO_POSITION when no drag is on.
     */
    private int from = RecyclerView.NO_POSITION;
    /**
     * Snapshot of the dragged row. It is non-null exactly while a drag runs, which is what
     * intercept and onDrawOver test.
     */
    private Bitmap floating;
    /**
     * The row's x when the drag started; the snapshot keeps this x, so it only moves up and down.
     */
    private int left;
    /**
     * Distance from the row's top to where the finger grabbed it, so the row doesn't jump to the
     * finger.
     */
    private float fingerOffset;
    private float fingerY;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scrolling moves the rows under a still finger, so the overlay is redrawn with the
            // list.
            if (floating != null) {
                recyclerView.invalidate();
            }
        }
    };

    public DragHelper() {
        // About 78% opaque (200 of 255), so the list shows through the dragged row.
        paint.setAlpha(200);
    }

    /** The id of the view inside each item that starts a drag. */
    public void attachTo(int handleId) {
        this.handleId = handleId;
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only a down can start a drag. For later events, returning true while dragging sends the
        // rest of the gesture to onTouchEvent.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return floating != null;
        }
        View item = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = item != null ? item.findViewById(handleId) : null;
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        // getHitRect is relative to the handle's parent. Adding each ancestor's offset up to the
        // row makes it relative to the row: a handle at (10, 5) in a box at (100, 20) gives (110,
        // 25).
        for (View p = (View) handle.getParent(); p != item && p != null; p = (View) p.getParent()) {
            hit.offset(p.getLeft(), p.getTop());
        }
        // Touch coordinates are in the list's frame, so the row's left and top are subtracted
        // before the test.
        if (!hit.contains((int) e.getX() - item.getLeft(), (int) e.getY() - item.getTop())) {
            return false;
        }
        from = rv.getChildAdapterPosition(item);
        // The row draws itself into an ARGB bitmap of its own size; the live row stays in place
        // under the overlay.
        floating = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(floating));
        left = item.getLeft();
        fingerOffset = e.getY() - item.getTop();
        fingerY = e.getY();
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        fingerY = e.getY();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // y is clamped to 0 through height-1, so a drop above or below the list still looks at
            // its edge: y = -30 looks at 0.
            View target = rv.findChildViewUnder(e.getX(), Math.max(0, Math.min(fingerY, rv.getHeight() - 1)));
            int to = target != null ? rv.getChildAdapterPosition(target) : RecyclerView.NO_POSITION;
            floating = null;
            // Only a lift counts as a drop. A cancel, or a missing position at either end, ends
            // the drag silently.
            if (action == MotionEvent.ACTION_UP && listener != null && from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION) {
                listener.onItemMoved(from, to);
            }
            from = RecyclerView.NO_POSITION;
        }
        // Redrawing after every event lets the overlay follow the finger, or vanish once floating
        // is null.
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (floating != null) {
            // Drawing at fingerY minus fingerOffset keeps the grabbed point under the finger:
            // grabbed 20 px below the top with the finger at 300, the bitmap's top is at 280.
            c.drawBitmap(floating, left, fingerY - fingerOffset, paint);
        }
    }
}
