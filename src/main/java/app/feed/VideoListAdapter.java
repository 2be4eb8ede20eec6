/*
 * Shows a list of videos in a RecyclerView, with stable ids taken from each video's id. setVideos
 * replaces the list, appendVideos adds to the end, and removeVideo and clear remove entries, each
 * notifying the view. The first row is pushed down by a top margin fixed in the constructor. As an
 * IndexListener it stores the positions passed to onSelected and onDismissed in topInset and
 * bottomInset, and getTopInset returns the first of these.
 */
package app.feed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiVideo;

import app.util.DimensionUtils;
import app.util.DurationFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoListAdapter extends ImageLoadingAdapter<VideoViewHolder> implements IndexListener {

    private ArrayList<VKApiVideo> videos = new ArrayList<VKApiVideo>();

    private LayoutInflater inflater;
    private Context context;

    private WeakReference<VideoActionListener> listenerRef;

    private int topInset;
    private int bottomInset;
    private int topMargin;

    public VideoListAdapter(Context context, VideoActionListener listener, boolean usePadding) {
        this(context, listener, usePadding, true);
    }

    /**
     * topMargin always includes video_comments_extra_top. With withTopMargin it adds the top
     * padding from DimensionUtils, plus 48dp when usePadding is set; e.g. 8px extra, 60px padding
     * and 48dp at 96px give 164px.
     */
    public VideoListAdapter(Context context, VideoActionListener listener, boolean usePadding, boolean withTopMargin) {
        super(context);

        this.context = context;
        this.listenerRef = new WeakReference<>(listener);

        inflater = LayoutInflater.from(context);

        setHasStableIds(true);

        Resources res = TheApp.getAppContext().getResources();
        int add = res.getDimensionPixelSize(R.dimen.video_comments_extra_top);
        if (withTopMargin) {
            int density = DimensionUtils.getTopPadding(context);
            topMargin = add + density + (usePadding ? DimensionUtils.dpToPx(48) : 0);
        } else {
            topMargin = add;
        }
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public long getItemId(int position) {
        // Only the video id is used here, while removeVideo matches id and owner together.
        return videos.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Notifies the inserted range starting at the old size, e.g. 15 existing plus 5 new notifies 5
     * items from position 15.
     */
    public synchronized void appendVideos(ArrayList<VKApiVideo> data) {
        int sizeOld = videos.size();
        videos.addAll(data);
        notifyItemRangeInserted(sizeOld, data.size());
    }

    public int getTopInset() {
        return topInset;
    }

    /**
     * Keeps the position reported by the callback; getTopInset hands it back.
     */
    @Override
    public void onSelected(int position) {
        this.topInset = position;
    }

    @Override
    public void onDismissed(int position) {
        this.bottomInset = position;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Holders are recycled, so the margin is cleared for other positions as well as set for
        // the first.
        if (position == 0) {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        } else {
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        holder.video = videos.get(position);

        holder.titleText.setText(holder.video.title);
        // is_live of 1 shows the live label instead of a formatted duration.
        if (holder.video.is_live == 1) {
            holder.durationText.setText(R.string.label_live);
        } else {
            DurationFormatter.setDuration(holder.durationText, holder.video.duration);
        }
        holder.commentsCountText.setText(Integer.toString(holder.video.comments));

        // Thumbnail at size type 'x' or the nearest smaller one, with black as the color resource.
        getImageLoader().loadImageOnColor(holder.video.photo.getImageUrlByTypeEqualOrLowerThan('x'), holder.image, R.color.black);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The reader variant uses the black layout and drops the top padding while keeping the
        // bottom padding from the inflated layout.
        int id = TheApp.isReaderVariant() ? R.layout.list_item_video_black : R.layout.list_item_video;
        View itemView = inflater.inflate(id, parent, false);
        if (TheApp.isReaderVariant()) {
            itemView.setPadding(0, 0, 0, itemView.getPaddingBottom());
        }

        return new VideoViewHolder(itemView, listenerRef);
    }

    /**
     * Keeps the passed list itself, so later appends and removals also change the caller's list.
     */
    public synchronized void setVideos(ArrayList<VKApiVideo> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Removes the first video matching both owner and video id. The loop breaks right after the
     * removal, so the for-each iterator never moves on over the changed list. With no match
     * nothing changes.
     */
    public synchronized void removeVideo(int uid, int vid) {
        int index = 0;
        for (VKApiVideo v : videos) {
            if (v.id == vid && v.owner_id == uid) {
                videos.remove(index);
                notifyDataSetChanged();
                break;
            }
            index++;
        }
    }

    /**
     * Empties the current list in place; after setVideos that is the caller's list.
     */
    public void clear() {
        videos.clear();
        notifyDataSetChanged();
    }
}
