/*
 * A view holder for one community row with three buttons; the binder fills the public community
 * field, and each click becomes a listener call carrying that community's id. Clicks before the
 * community is set or after the listener is collected are dropped.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.sdk.api.model.VKApiCommunityFull;
import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

/** A row of an invitation to a community: join, decline, or (events) maybe. */
public class CommunityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final WeakReference<ItemCallback> listenerRef;
    public VKApiCommunityFull community;
    View rootView;
    ImageView avatarView;
    TextView nameView;
    TextView messageView;
    TextView mutualView;
    TextView button1;
    TextView button2;
    TextView button3;

    public CommunityHolder(View rootView, WeakReference<ItemCallback> listenerRef) {
        super(rootView);
        this.rootView = rootView;
        this.listenerRef = listenerRef;
        avatarView = rootView.findViewById(R.id.avatar);
        nameView = rootView.findViewById(R.id.text1);
        messageView = rootView.findViewById(R.id.text2);
        mutualView = rootView.findViewById(R.id.text3);
        button1 = rootView.findViewById(R.id.btn1);
        button2 = rootView.findViewById(R.id.btn2);
        button3 = rootView.findViewById(R.id.btn3);
        // The root and all three buttons share this one handler, told apart by view id in onClick.
        rootView.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ItemCallback listener = listenerRef == null ? null : listenerRef.get();
        if (listener == null || community == null) {
            return;
        }
        // The buttons get the id as a string; only the row click below uses the number.
        String id = String.valueOf(community.id);
        int viewId = v.getId();
        if (viewId == R.id.btn1) {
            listener.onLinkEdit(id, false);
        } else if (viewId == R.id.btn2) {
            listener.onLinkAction(id, false);
        } else if (viewId == R.id.btn3) {
            // Of the three buttons, only this one passes true.
            listener.onLinkRemove(id, true);
        } else {
            // A click elsewhere on the row passes the id negated: id 42 becomes -42.
            listener.onPositionChanged(-community.id);
        }
    }
}
