/*
 * Shows pending community invitations as RecyclerView rows with the community name, the inviter's
 * name when known, an avatar and action buttons. The button labels and the count of buttons depend
 * on the community type. Items arrive through setRequests, which replaces the list, or
 * appendRequests, which adds to its end. Item ids come from community ids, and the first row
 * always carries a top margin that includes the screen's top inset.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util.DimensionUtils;
import app.vk.task.LoadInvitesTask;

public class FriendRequestAdapter2 extends ImageLoadingAdapter<CommunityHolder> {

    private ArrayList<LoadInvitesTask.InviteItem> requests = new ArrayList<>();
    private WeakReference<ItemCallback> listener;
    private LayoutInflater inflater;
    private Context context;

    private int topPadding;

    public FriendRequestAdapter2(Context context, ItemCallback listener) {
        super(context);
        this.context = context;
        this.listener = new WeakReference<>(listener);
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);

        // Unlike the community adapter, the inset and the extra 48 dp are always added here.
        topPadding = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra) + DimensionUtils.getTopInset(context) + DimensionUtils.dpToPx(48);
    }

    public synchronized void appendRequests(ArrayList<LoadInvitesTask.InviteItem> requests) {
        // The old size is taken before addAll so the insert notification covers only the new
        // items, starting at that index.
        int curSize = this.requests.size();
        this.requests.addAll(requests);
        notifyItemRangeInserted(curSize, requests.size());
    }

    @Override
    public void onBindViewHolder(final CommunityHolder holder, int position) {
        // First item gets the top padding
        if (position == 0) {
            ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
            final RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) params);
            layoutParams.setMargins(0, topPadding, 0, 0);
        } else {
            // Recycled holders need their margin cleared; otherwise the first row's padding would
            // stay on other positions.
            ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
            final RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) params);
            layoutParams.setMargins(0, 0, 0, 0);
        }

        LoadInvitesTask.InviteItem invite = requests.get(position);
        // Looks up the inviter by the invited_by id in the item's own author map. A missing entry
        // leaves author null, and the message line is then hidden.
        AuthorHolder author = invite.authorsById.get(invite.community.invited_by);

        holder.community = invite.community;
        holder.nameView.setText(holder.community.name);
        if (author != null) {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(String.format(TheApp.getAppContext().getString(R.string.label_invites_you), author.getDisplayName()));
        } else {
            holder.messageView.setVisibility(View.GONE);
        }
        holder.mutualView.setVisibility(View.GONE);

        // Type 2 gets three labelled buttons; every other type gets two, with the third hidden, so
        // a recycled holder loses a stale third button.
        if (invite.community.type == 2) {
            // event
            holder.button1.setText(TheApp.getAppContext().getString(R.string.label_event_btn1));
            holder.button2.setText(TheApp.getAppContext().getString(R.string.label_event_btn2));
            holder.button3.setText(TheApp.getAppContext().getString(R.string.label_event_btn3));
            holder.button3.setVisibility(View.VISIBLE);
        } else {
            // other types
            holder.button1.setText(TheApp.getAppContext().getString(R.string.label_group_btn1));
            holder.button2.setText(TheApp.getAppContext().getString(R.string.label_group_btn2));
            holder.button3.setVisibility(View.GONE);
        }

        getImageLoader().loadImage(invite.community.photo_100, holder.avatarView, R.drawable.person_image_empty_small_svg);
    }

    @Override
    public long getItemId(int position) {
        // Using the community id keeps each row's id tied to its invite, whatever its position,
        // which fits the stable-ids setting.
        return requests.get(position).community.id;
    }

    @Override
    public int getItemCount() {
        if (requests == null) {
            return 0;
        }

        return requests.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public CommunityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.list_item_friend_request, parent, false);
        return new CommunityHolder(v, listener);
    }

    /**
     * Replaces the whole list with the caller's object, which later appends add to; a null list
     * gives zero rows in getItemCount.
     */
    public synchronized void setRequests(ArrayList<LoadInvitesTask.InviteItem> requests) {
        this.requests = requests;
        notifyDataSetChanged();
    }

}
