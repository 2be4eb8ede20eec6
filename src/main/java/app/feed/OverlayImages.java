package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

import app.util.DialogContent;

/**
 * The feature card at the top of the news feed (one of the app's features, by type): tapping it opens its dialog,
 * the cross closes it. Also the tables of the cards: overlay pictures, reminder texts and the order they are offered in.
 */
public class OverlayImages extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** Pictures laid over a card's image, by card type. */
    public static final int[] overlays = {R.drawable.widget_overlay, R.drawable.widget_overlay, R.drawable.widget_overlay,
            R.drawable.widget_overlay, R.drawable.widget_overlay, R.drawable.widget_overlay, R.drawable.widget_overlay,
            R.drawable.widget_overlay, R.drawable.widget_overlay, R.drawable.widget_overlay, R.drawable.widget_overlay};

    /** Texts of the reminder notifications, by card type. */
    public static final int[] labels = DialogContent.messages;

    /** Card types in the order they are reminded of by notification, one per reminder period. */
    public static final int[] ids = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /** Card types in the order the feed shows them, one per reminder period. */
    public static final int[] reminderSteps = ids;

    private final WeakReference<WidgetListener> listener;
    private final TextView title;
    private final ImageView image;
    private final View close;
    private int type;

    public OverlayImages(View view, WeakReference<WidgetListener> listener) {
        super(view);
        this.listener = listener;
        title = view.findViewById(R.id.title);
        image = view.findViewById(R.id.image);
        close = view.findViewById(R.id.close);
        view.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    /** Shows the card of the given type. */
    public void setNewPostsCount(int type) {
        this.type = type;
        title.setText(DialogContent.titles[type]);
        image.setImageResource(DialogContent.images[type]);
    }

    @Override
    public void onClick(View v) {
        WidgetListener l = listener != null ? listener.get() : null;
        if (l == null) {
            return;
        }
        if (v == close) {
            l.onWidgetClose(type);
        } else {
            l.onWidgetClick(type);
        }
    }
}
