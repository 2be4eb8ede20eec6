/*
 * Shows video albums in a RecyclerView. Each row gets the album title, a pluralised video count, a
 * relative updated time and a cover image. setAlbums replaces the list and addAlbums appends to it
 * under the adapter's lock, each with the matching change notice. The first row is pushed down by
 * a top margin computed once in the constructor. Holders reach the click listener through a weak
 * reference.
 */
package app.feed;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DimensionUtils;
import app.util.MediaUtils;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiVideoAlbum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoAlbumAdapter extends ImageLoadingAdapter<VideoAlbumHolder>
{
    private ArrayList<VKApiVideoAlbum> albums = new ArrayList<>();
    private WeakReference<VideoAlbumListener> listenerRef;
    private LayoutInflater inflater;
    private int topMargin;

    public VideoAlbumAdapter(Context context, VideoAlbumListener listener, boolean addMargin)
    {
        super(context);
        listenerRef = new WeakReference<>(listener);
        inflater = LayoutInflater.from(context);
        // Album ids serve as stable ids, so rows keep their identity across full data set changes.
        setHasStableIds(true);

        // The first row's top margin is the extra-top dimension plus the action bar height, plus
        // 48 dp in pixels when addMargin is set.
        topMargin = TheApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.video_comments_extra_top) +
            DimensionUtils.getActionBarHeight(context) + ((addMargin) ? DimensionUtils.dpToPx(48) : 0);
    }

    @Override
    public int getItemCount()
    {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public long getItemId(int position)
    {
        return albums.get(position).id;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    public synchronized void addAlbums(ArrayList<VKApiVideoAlbum> albums)
    {
        // The inserted range starts at the old size: 12 albums plus 6 new ones reports positions
        // 12 to 17.
        int pos = this.albums.size();
        this.albums.addAll(albums);
        notifyItemRangeInserted(pos, albums.size());
    }

    @Override
    public void onBindViewHolder(VideoAlbumHolder holder, int position)
    {
        Resources res = holder.rootView.getResources();

        // The margin is set on every bind so a recycled holder that once showed row 0 does not
        // keep the top margin at other positions.
        if (position == 0)
        {
            ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        }
        else
        {
            ((RecyclerView.LayoutParams) holder.rootView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        holder.album = albums.get(position);
        holder.titleView.setText(holder.album.title);
        // The count both picks the plural form and fills in the displayed number.
        holder.countView.setText(res.getQuantityString(R.plurals.plural_video, holder.album.count, holder.album.count));
        // updated_time is in seconds and is scaled to milliseconds. The long literal keeps the
        // product in long arithmetic, so 2,000,000,000 s becomes 2,000,000,000,000 ms instead of
        // overflowing an int.
        CharSequence date = MediaUtils.formatRelativeTime(holder.album.updated_time * 1000L,
            TheApp.getAdjustedTimeFor(holder.album.updated_time * 1000L),
            DateUtils.SECOND_IN_MILLIS);
        holder.dateView.setText(res.getString(R.string.label_updated, date.toString()));

        getImageLoader().loadImage(holder.album.photo.getImageUrlByTypeEqualOrLowerThan('x'), holder.imageView, R.color.black);
    }

    @Override
    public VideoAlbumHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.list_item_video_album, parent, false);
        if (TheApp.isReaderVariant())
        {
            // In the reader variant the row loses its top, left and right padding, and the bottom
            // padding stays.
            view.setPadding(0, 0, 0, view.getPaddingBottom());
        }

        return new VideoAlbumHolder(view, listenerRef);
    }

    public synchronized void setAlbums(ArrayList<VKApiVideoAlbum> albums)
    {
        // The list is kept by reference, so later addAlbums calls append into the caller's list.
        this.albums = albums;
        notifyDataSetChanged();
    }
}
