/*
 * Holds one list row and forwards a click anywhere on it to the news-feed listener as a request to
 * open the postponed-posts list. The listener is held only weakly, so the row never keeps it
 * alive.
 */
package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

/** The "postponed posts" row of a wall. */
public class TextItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final WeakReference<NewsFeedAdapter.Listener> listenerRef;
    public TextView text;
    public View divider;

    public TextItemHolder(View itemView, WeakReference<NewsFeedAdapter.Listener> listenerRef) {
        super(itemView);
        this.listenerRef = listenerRef;
        text = itemView.findViewById(R.id.text);
        divider = itemView.findViewById(R.id.separator);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is dropped when no reference was given or the listener has already been
        // collected.
        NewsFeedAdapter.Listener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onPostponedListClick();
        }
    }
}
