/*
 * Holds the views of one community row in a RecyclerView and turns clicks into listener calls. A
 * click on the row calls onCommunityJoin, and a click on the optional delete view calls
 * onCommunityLeave. The community field must be assigned before a click, because whatever it holds
 * at that moment, possibly null, is what gets passed on.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiCommunityFull;

import java.lang.ref.WeakReference;

public class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    View rootView;
    ImageView image;
    TextView linkTitle;
    TextView linkSubtitle;
    View deleteButton;

    public VKApiCommunityFull community;
    private WeakReference<CommunityListener> listener;

    public CommunityViewHolder(final View root, final WeakReference<CommunityListener> listener) {
        super(root);
        rootView = root;
        root.setOnClickListener(this);

        image = (ImageView) root.findViewById(R.id.image);
        linkTitle = (TextView) root.findViewById(R.id.link_title);
        linkSubtitle = (TextView) root.findViewById(R.id.link_subtitle);

        this.listener = listener;

        // Some row layouts have no delete view; in that case only the row click is wired.
        deleteButton = root.findViewById(R.id.delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is held weakly, so both the reference and its target may be null; if the
        // target has been cleared, the click does nothing.
        if (listener != null) {
            final CommunityListener listener = this.listener.get();
            if (listener != null) {
                if (v.getId() == R.id.delete) {
                    listener.onCommunityLeave(community);
                } else {
                    listener.onCommunityJoin(community);
                }
            }
        }
    }

}
