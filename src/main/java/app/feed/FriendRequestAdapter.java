/*
 * Shows friend request entries in a RecyclerView, each row with the requester's avatar, name and
 * message plus action buttons that depend on whether the list is outgoing. Rows read names and
 * avatar addresses from each entry's own authors map. Clicks go back through a weakly held
 * callback keyed by the row's user id. setRequests replaces the list, and addRequests appends a
 * page and announces only the new range.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.vk.task.RequestsLoader;

/**
 * Friend requests: incoming ones are accepted or declined, outgoing ones cancelled; a click on the row opens the
 * user's profile.
 */
public class FriendRequestAdapter extends ImageLoadingAdapter<FriendRequestAdapter.RequestHolder> {

    private final LayoutInflater inflater;
    /**
     * Weak, so the adapter doesn't keep its host alive; once the host is collected, clicks do
     * nothing.
     */
    private final WeakReference<ItemCallback> listenerRef;
    private final boolean outgoing;
    private ArrayList<RequestsLoader.RequestEntry> requests = new ArrayList<>();

    public FriendRequestAdapter(Context context, boolean outgoing, ItemCallback listener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.outgoing = outgoing;
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Keeps the given list itself, so a later addRequests appends into the caller's list.
     */
    public synchronized void setRequests(ArrayList<RequestsLoader.RequestEntry> items) {
        requests = items;
        notifyDataSetChanged();
    }

    public synchronized void addRequests(ArrayList<RequestsLoader.RequestEntry> items) {
        // Example: with 20 rows shown, adding 10 gives notifyItemRangeInserted(20, 10), so the
        // existing rows are not rebound.
        int start = requests.size();
        requests.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public RequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestHolder(inflater.inflate(R.layout.list_item_friend_request, parent, false));
    }

    @Override
    public void onBindViewHolder(RequestHolder holder, int position) {
        RequestsLoader.RequestEntry entry = requests.get(position);
        // Stored on the holder so that a click reports the user this row is bound to now, not the
        // one it showed before it was recycled.
        holder.userId = entry.request.user_id;
        AuthorHolder author = entry.authors != null ? entry.authors.get(holder.userId) : null;
        // Without an authors map, or without an entry for this id, the name falls back to the
        // numeric id as text.
        holder.nameView.setText(author != null ? author.getDisplayName() : String.valueOf(holder.userId));
        holder.messageView.setText(entry.request.message);
        // Only a null message hides the view; an empty string still leaves it visible.
        holder.messageView.setVisibility(entry.request.message == null ? View.GONE : View.VISIBLE);
        holder.mutualView.setVisibility(View.GONE);
        // Outgoing lists show only button1, labelled cancel; incoming lists label it accept and
        // show button2 beside it.
        holder.button1.setText(outgoing ? R.string.label_request_cancel : R.string.label_request_accept);
        holder.button2.setText(R.string.label_group_btn2);
        holder.button2.setVisibility(outgoing ? View.GONE : View.VISIBLE);
        holder.button3.setVisibility(View.GONE);
        // A null address is passed when the author is unknown, with the empty person drawable as
        // the fallback resource.
        getImageLoader().loadImage(author != null ? author.getAvatarUrl() : null, holder.avatarView,
                R.drawable.person_image_empty_small_svg);
    }

    class RequestHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int userId;
        final ImageView avatarView;
        final TextView nameView;
        final TextView messageView;
        final TextView mutualView;
        final TextView button1;
        final TextView button2;
        final TextView button3;

        RequestHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.avatar);
            nameView = view.findViewById(R.id.text1);
            messageView = view.findViewById(R.id.text2);
            mutualView = view.findViewById(R.id.text3);
            button1 = view.findViewById(R.id.btn1);
            button2 = view.findViewById(R.id.btn2);
            button3 = view.findViewById(R.id.btn3);
            view.setOnClickListener(this);
            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // button1 goes to onLinkEdit and button2 to onLinkRemove, both with the user id as
            // text and true; any other click, which is the row itself, goes to onPositionChanged
            // with the id.
            ItemCallback listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            if (v == button1) {
                listener.onLinkEdit(String.valueOf(userId), true);
            } else if (v == button2) {
                listener.onLinkRemove(String.valueOf(userId), true);
            } else {
                listener.onPositionChanged(userId);
            }
        }
    }
}
