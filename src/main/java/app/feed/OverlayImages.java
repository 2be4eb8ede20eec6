package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

/**
 * The widget card at the top of the news feed, and the widgets it offers by type (0 the app's community, 1 the
 * invisible mode, 2 the analyzer): the picture over the dialog's image, the reminder's text, the order of reminders.
 */
public class OverlayImages extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static final int[] overlays = {R.drawable.widget_overlay_group, R.drawable.widget_overlay_invisible,
            R.drawable.widget_overlay_analyzer};
    public static final int[] labels = {R.string.widget_label_group, R.string.widget_label_invisible,
            R.string.widget_label_analyzer};
    // the widgets the feed and the reminders offer, one more per reminder period since the first start
    public static final int[] ids = {1, 2};
    public static final int[] reminderSteps = ids;

    private final WeakReference<WidgetListener> listener;
    private final TextView title;
    private final ImageView image;
    private int type = -1;

    public OverlayImages(View view, WeakReference<WidgetListener> listener) {
        super(view);
        this.listener = listener;
        title = view.findViewById(R.id.title);
        image = view.findViewById(R.id.image);
        view.setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    /** Shows the widget of this type, or hides the card for -1. */
    public void setNewPostsCount(int type) {
        this.type = type;
        itemView.setVisibility(type < 0 ? View.GONE : View.VISIBLE);
        if (type >= 0) {
            title.setText(labels[type]);
            image.setImageResource(overlays[type]);
        }
    }

    @Override
    public void onClick(View v) {
        WidgetListener l = listener != null ? listener.get() : null;
        if (l != null && type >= 0) {
            if (v.getId() == R.id.btn_close) {
                l.onWidgetClose(type);
            } else {
                l.onWidgetClick(type);
            }
        }
    }
}
