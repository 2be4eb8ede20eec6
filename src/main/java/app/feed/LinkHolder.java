/*
 * Holds the views of one link row and passes its clicks to a listener held by weak reference. A
 * click on the delete button, when the layout has one, asks for deletion, and a click anywhere
 * else on the row asks to open the link. The public link field must be set by the binding code,
 * since each click reports whatever it holds at that moment.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiLink;

import java.lang.ref.WeakReference;

public class LinkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    View root;
    ImageView image;
    TextView titleView;
    TextView subtitleView;
    View deleteButton;

    public VKApiLink link;

    /**
     * A listener that is null or already cleared makes every click a no-op.
     */
    private WeakReference<LinkActionsListener> listener;

    public LinkHolder(View v, WeakReference<LinkActionsListener> listener) {
        super(v);
        this.root = v;
        this.root.setOnClickListener(this);
        this.image = (ImageView) v.findViewById(R.id.image);
        this.titleView = (TextView) v.findViewById(R.id.link_title);
        this.subtitleView = (TextView) v.findViewById(R.id.link_subtitle);
        this.listener = listener;

        this.deleteButton = v.findViewById(R.id.delete);
        // Some row layouts have no delete button, so only the root click is wired for them.
        if (this.deleteButton != null) {
            this.deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        LinkActionsListener listener = null;
        if (this.listener != null) {
            listener = this.listener.get();
            if (listener != null) {
                // The root view's id is not R.id.delete, so row clicks go to the default branch.
                switch (view.getId()) {
                    case R.id.delete:
                        listener.onLinkDelete(this.link);
                        break;

                    default:
                        listener.onLinkOpen(this.link);
                        break;
                }
            }
        }
    }
}
