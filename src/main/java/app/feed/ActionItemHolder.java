/*
 * A view holder whose whole row is clickable; a click calls the news feed listener's
 * onSuggestedClick with no item data, and is dropped if the listener is gone.
 */
package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

/** The "suggested posts" row of a wall. */
public class ActionItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Weak, so the holder does not keep the listener alive; a null reference or a collected
     * listener drops the click.
     */
    private final WeakReference<NewsFeedAdapter.Listener> listenerRef;
    public TextView text;

    public ActionItemHolder(View itemView, WeakReference<NewsFeedAdapter.Listener> listenerRef) {
        super(itemView);
        this.listenerRef = listenerRef;
        text = itemView.findViewById(R.id.text);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NewsFeedAdapter.Listener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onSuggestedClick();
        }
    }
}
