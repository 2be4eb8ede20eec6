/*
 * Feeds a photo grid through ContentAdapter, which calls back here for the content count, view
 * type, holder creation and binding. Each bound cell gets its photo, its position and the weakly
 * held PhotoAdapterListener. It then loads the photo URL that best fits one column's width.
 * Binding the last photo calls onReachedEnd, so the listener can load more.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DimensionUtils;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiPhoto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter
    extends ContentAdapter
{
    private final static int ITEM_TYPE_PHOTO = 777;

    private List<VKApiPhoto> photos = new ArrayList<>();
    private int imageSize;
    private WeakReference<PhotoAdapterListener> listenerRef;

    public PhotoAdapter(Context context, int footerNormalSize, int columns)
    {
        super(context, footerNormalSize);

        // Each cell's target width in pixels: a 1080 px screen with 3 columns gives 360. Columns
        // must be above zero, or the integer division throws.
        imageSize = DimensionUtils.getScreenWidth() / columns;
    }

    public void clear()
    {
        photos.clear();

        notifyDataSetChanged();
    }

    @Override
    protected int getContentCount()
    {
        return (photos != null) ? photos.size() : 0;
    }

    @Override
    protected int getContentViewType(int position)
    {
        return ITEM_TYPE_PHOTO;
    }

    @Override
    protected void bindContent(RecyclerView.ViewHolder holder, int position)
    {
        // The listener is null if none was set or it has been collected. Binding still runs, just
        // without click or end-of-list callbacks.
        PhotoAdapterListener listener = (listenerRef != null) ? listenerRef.get() : null;
        PhotoViewHolder h = ((PhotoViewHolder) holder);
        h.position = position;
        h.photo = getPhoto(position);
        h.setListener(listener);

        String previewPhoto = h.photo.getBestPhotoUrl(imageSize);
        getImageLoader().loadImage(previewPhoto, h.photoImage, R.drawable.bg_default_image);

        // Binding the last content position, for example 49 of 50 photos, signals that the list
        // has scrolled to its end.
        if ((listener != null) && (position == getContentCount() - 1))
        {
            listener.onReachedEnd();
        }
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo_recycler, parent, false);

        return new PhotoViewHolder(view);
    }

    public synchronized void addPhotos(List<VKApiPhoto> photos)
    {
        int position = this.photos.size();
        this.photos.addAll(photos);
        notifyItemRangeInserted(position + 1, photos.size());
    }

    public synchronized VKApiPhoto getPhoto(int index)
    {
        // Out-of-range indexes and a null list give null rather than throwing.
        return (this.photos != null && index < this.photos.size() && index >= 0) ? this.photos.get(index) : null;
    }

    public boolean removePhoto(VKApiPhoto photo)
    {
        boolean result = false;
        int index = 0;
        for (VKApiPhoto p : this.photos)
        {
            // A match needs both id and owner_id to be equal, and only the first match is removed.
            if ((p.id == photo.id) && (p.owner_id == photo.owner_id))
            {
                this.photos.remove(index);
                notifyDataSetChanged();
                result = true;
                // Leaving the loop right after remove matters, because continuing a for-each over
                // an ArrayList after removing from it throws ConcurrentModificationException.
                break;
            }
            index++;
        }

        return result;
    }

    public void setListener(PhotoAdapterListener listeners)
    {
        // A null argument clears the reference, so bindContent then sees no listener.
        listenerRef = (listeners != null) ? new WeakReference<PhotoAdapterListener>(listeners) : null;
    }

    public synchronized void setItems(List<VKApiPhoto> items)
    {
        // The list is taken by reference, so the adapter and the caller share it.
        photos = items;
        notifyDataSetChanged();
    }

    public interface PhotoAdapterListener extends PhotoViewHolder.PhotoClickListener
    {
        void onReachedEnd();
    }
}
