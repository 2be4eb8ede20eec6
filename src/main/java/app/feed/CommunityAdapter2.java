/*
 * Shows a list of VK communities as RecyclerView rows, each with the community name, a label for
 * its kind and access level, and an avatar. The list is replaced with setCommunities, extended
 * with appendCommunities and shortened with removeById, and each of these notifies the adapter so
 * rows redraw. The constructor fixes two things for the adapter's lifetime: the first row's top
 * margin and whether rows use the delete-enabled layout. The listener is held weakly and handed to
 * every view holder created.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiCommunityFull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.DimensionUtils;

public class CommunityAdapter2 extends ImageLoadingAdapter<CommunityViewHolder> {

    private List<VKApiCommunityFull> communities = new ArrayList<>();
    private WeakReference<CommunityListener> listener;
    private LayoutInflater inflater;
    private Context context;
    private boolean deletable;

    private int topPadding;
    private boolean lowDensity = false;

    /**
     * Picks the subtitle from type_str and, for groups, is_closed. For example, "group" with
     * is_closed 2 gives the private label. TextUtils.equals tolerates a null type_str, so a
     * missing or unknown type falls back to the open-group label.
     */
    private String getTypeLabel(VKApiCommunityFull community) {
        if (TextUtils.equals(community.type_str, "group")) {
            if (community.is_closed == 1) {
                return TheApp.getAppContext().getString(R.string.label_group_closed);
            } else if (community.is_closed == 2) {
                return TheApp.getAppContext().getString(R.string.label_group_private);
            } else {
                return TheApp.getAppContext().getString(R.string.label_group_open);
            }
        } else if (TextUtils.equals(community.type_str, "page")) {
            return TheApp.getAppContext().getString(R.string.label_public_page);
        } else if (TextUtils.equals(community.type_str, "event")) {
            return TheApp.getAppContext().getString(R.string.label_event);
        } else {
            return TheApp.getAppContext().getString(R.string.label_group_open);
        }
    }

    public CommunityAdapter2(Context context, CommunityListener listener, boolean paddingForDialogs, boolean androidXInsets, boolean canDelete) {
        super(context);
        this.context = context;
        this.listener = new WeakReference<>(listener);
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);

        // Adds the top inset only when paddingForDialogs is set, and the extra 48 dp only when
        // both flags are set; otherwise only the dimension resource applies.
        topPadding = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra) + (paddingForDialogs ? DimensionUtils.getTopInset(context) + (androidXInsets ? DimensionUtils.dpToPx(48) : 0) : 0);

        deletable = canDelete;

        // check phone density
        int phoneDensity = DimensionUtils.dpToPx(2);
        // When two dp map to at most one pixel, the screen is treated as low density, and binding
        // later prefers the 50 px photo.
        if (phoneDensity <= 1) {
            lowDensity = true;
        }
    }

    /**
     * Records the old size first so the notified range starts after the existing rows. For
     * example, 10 rows plus 5 new ones notifies positions 10 to 14.
     */
    public synchronized void appendCommunities(List<VKApiCommunityFull> communities) {
        int curSize = this.communities.size();
        this.communities.addAll(communities);
        notifyItemRangeInserted(curSize, communities.size());
    }

    @Override
    public void onBindViewHolder(final CommunityViewHolder holder, int position) {
        // First item gets the top padding
        if (position == 0) {
            ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
            final RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) params);
            layoutParams.setMargins(0, topPadding, 0, 0);
        } else {
            // Holders are recycled, so the margin must be reset here; otherwise a holder that once
            // showed row 0 would keep the top padding at other positions.
            ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
            final RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) params);
            layoutParams.setMargins(0, 0, 0, 0);
        }

        holder.community = communities.get(position);

        holder.linkTitle.setText(holder.community.name);
        holder.linkSubtitle.setText(getTypeLabel(holder.community));
        String photoUrl;

        // Falls back to photo_50 when photo_100 is empty or the screen is low density.
        if (lowDensity || TextUtils.isEmpty(holder.community.photo_100)) {
            photoUrl = holder.community.photo_50;
        } else {
            photoUrl = holder.community.photo_100;
        }

        // An empty URL shows the empty-link drawable instead of starting a load; otherwise the
        // person placeholder shows until the image arrives.
        if (!TextUtils.isEmpty(photoUrl)) {
            getImageLoader().loadImage(photoUrl, holder.image, R.drawable.person_image_empty_small_svg);
        } else {
            holder.image.setImageResource(R.drawable.link_empty_svg);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // setCommunities stores whatever list it is given, so a null list here yields zero rows.
        if (communities == null) {
            return 0;
        }

        return communities.size();
    }

    @Override
    public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The deletable flag set at construction chooses between the two row layouts for every
        // holder.
        View v = inflater.inflate(deletable ? R.layout.list_item_link_delete : R.layout.list_item_link, parent, false);
        return new CommunityViewHolder(v, listener);
    }

    /**
     * Keeps the caller's list object itself, so later appends and removals change that same list.
     */
    public synchronized void setCommunities(List<VKApiCommunityFull> communities) {
        this.communities = communities;
        notifyDataSetChanged();
    }

    public void removeById(int id) {
        int i = 0;
        for (VKApiCommunityFull community : communities) {
            if (community.id == id) {
                // Breaking right after the removal stops the for-each from advancing over a list
                // it has just changed, and only the first matching id is removed.
                communities.remove(i);
                notifyDataSetChanged();
                break;
            }

            i++;
        }
    }
}
