/*
 * Shows links in a RecyclerView, one row per link, with a thumbnail picked from the link's own
 * image fields. Callers fill the list with setLinks or appendLinks and shrink it with removeLink.
 * Binding reads the list by position and hands the chosen image URL to the inherited image loader.
 * Every created holder shares one weak reference to the listener.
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
import com.vk.sdk.api.model.VKApiLink;
import com.vk.sdk.api.model.VKApiPhoto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util.DimensionUtils;

public class LinkListAdapter extends ImageLoadingAdapter<LinkHolder> {

    /**
     * setLinks swaps in the caller's own list object, so later appendLinks and removeLink calls
     * change that list directly.
     */
    private List<VKApiLink> links = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private WeakReference<LinkActionsListener> listenerRef;

    private int topPadding;
    private boolean showDelete;

    public LinkListAdapter(Context context, LinkActionsListener listener, boolean statusPadding, boolean extraPadding, boolean showDelete) {
        super(context);

        this.context = context;
        this.listenerRef = new WeakReference<>(listener);
        this.inflater = LayoutInflater.from(context);
        setHasStableIds(true);

        // Base padding comes from a dimension. The status bar height is added only when
        // statusPadding is set, and 48dp more only when extraPadding is also set, so extraPadding
        // alone adds nothing.
        int s = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.dialogs_padding_top_extra);
        int extra = 0;
        if (statusPadding) {
            extra += DimensionUtils.getStatusBarHeight(context);
            if (extraPadding) {
                extra += DimensionUtils.dpToPx(48);
            }
        }
        topPadding = s + extra;

        this.showDelete = showDelete;
    }

    @Override
    public int getItemCount() {
        if (links == null) return 0;
        return links.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, so with stable ids on, an id follows the slot and not the
        // link.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public synchronized void appendLinks(List<VKApiLink> items) {
        // start is the old size, so appending 5 links to 10 reports 5 insertions starting at
        // position 10.
        int start = links.size();
        links.addAll(items);

        notifyItemRangeInserted(start, items.size());
    }

    @Override
    public void onBindViewHolder(final LinkHolder holder, int position) {
        // Both branches set margins because a recycled holder that once sat at position 0 would
        // otherwise keep the top padding.
        if (position == 0) {
            ((RecyclerView.LayoutParams)holder.root.getLayoutParams()).setMargins(0, topPadding, 0, 0);
        } else {
            ((RecyclerView.LayoutParams)holder.root.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        holder.link = links.get(position);
        holder.titleView.setText(holder.link.getTitle());
        holder.subtitleView.setText(holder.link.url);

        String src;
        // The thumbnail comes from photo_100 when it is non-empty, then from the attached photo,
        // then from image_src. Where 2dp comes out at one pixel or less, the smaller choice is
        // used: photo_50, or 100 instead of 200.
        if (!TextUtils.isEmpty(holder.link.photo_100)) {
            if (DimensionUtils.dpToPx(2) <= 1) {
                src = holder.link.photo_50;
            } else {
                src = holder.link.photo_100;
            }
        } else {
            VKApiPhoto photo = holder.link.photo;
            if (photo != null) {
                src = photo.getBestPhotoUrl(DimensionUtils.dpToPx(2) <= 1 ? 100 : 200);
            } else {
                src = holder.link.image_src;
            }
        }
        getImageLoader().loadImage(src, holder.image, R.drawable.link_empty_svg);
    }

    @Override
    public LinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(showDelete ? R.layout.list_item_link_delete : R.layout.list_item_link, parent, false);
        LinkHolder holder = new LinkHolder(view, listenerRef);
        return holder;
    }

    public synchronized void setLinks(List<VKApiLink> data) {
        this.links = data;
        notifyDataSetChanged();
    }

    public void removeLink(String linkId) {
        int index = 0;
        for (VKApiLink link : links) {
            // Ids are compared as strings and only the first match is removed. The break stops
            // iteration over the list just modified. With no match, nothing changes.
            if (TextUtils.equals(String.valueOf(link.id), linkId)) {
                links.remove(index);
                notifyDataSetChanged();
                break;
            }
            index++;
        }

    }
}
