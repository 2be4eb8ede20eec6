/*
 * Feeds a photo-albums screen through ContentAdapter's content hooks. The first positions are
 * preview entries, each an album plus a row of its photos, followed by one plain row per album. A
 * content position p below entries.size() indexes entries, and later positions index albums at p -
 * entries.size(). addEntry and clear change entries without notifying, while the album-list
 * methods refresh the whole list. Image URLs are picked for a target size with fallbacks to fixed
 * size types, and the weakly held listener is handed to each holder.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import app.util.DimensionUtils;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKPhotoArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAdapter extends ContentAdapter {
    private List<VKApiPhotoAlbum> albums = new ArrayList<>();
    private WeakReference<AlbumHolder.AlbumListener> listener;

    private ArrayList<AlbumEntry> entries = new ArrayList<>();
    /**
     * Number of preview slots in a row, read from a resource. previewSize is the screen width
     * divided by it, and itemSize is the screen width divided by itemsNum.
     */
    private int columns;
    private int itemSize;
    private int previewSize;

    public PhotoAlbumAdapter(Context context, int gridstyle, AlbumHolder.AlbumListener listener, int itemsNum) {
        super(context, gridstyle);

        this.listener = new WeakReference<>(listener);

        columns = TheApp.getAppContext().getResources().getInteger(R.integer.photo_list_preview_columns);
        this.itemSize = DimensionUtils.getScreenWidth() / itemsNum;
        this.previewSize = DimensionUtils.getScreenWidth() / columns;
    }

    @Override
    protected int getContentCount() {
        // setItems can make albums null; entries are counted either way.
        if (albums != null) {
            return albums.size() + entries.size();
        } else {
            return entries.size();
        }
    }

    @Override
    protected int getContentViewType(int position) {
        // Entries come first: with 2 entries, positions 0 and 1 are previews and position 2 is the
        // first album.
        if (position < entries.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected void bindContent(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumPreviewHolder) {
            AlbumEntry entry = entries.get(position);

            AlbumPreviewHolder vh = (AlbumPreviewHolder) holder;
            vh.album = entry.album;
            vh.photos = entry.photos;

            vh.titleView.setText(vh.album.title);
            // Only the last preview entry carries the heading for the album list, with a plural
            // count. The heading is hidden when there are no albums.
            if (position == entries.size() - 1) {
                vh.albumsTitleView.setVisibility(View.VISIBLE);
                int size = albums == null ? 0 : albums.size();
                if (size > 0) {
                    vh.albumsTitleView.setText(TheApp.getAppContext().getResources().getQuantityString(R.plurals.plural_albums, size, size));
                } else {
                    vh.albumsTitleView.setVisibility(View.GONE);
                }
            } else {
                vh.albumsTitleView.setVisibility(View.GONE);
            }

            int size = entry.photos.getCount();
            vh.photoCountView.setText(Integer.toString(size));

            // hide all preview slots; the ones that get a photo are shown again below
            for (int i = 0; i < vh.itemsLayout.getChildCount(); i++) {
                View v = vh.itemsLayout.getChildAt(i);
                v.setVisibility(View.INVISIBLE);
            }

            // Slots are filled left to right, one per photo, stopping at the last slot. With 4
            // columns and 10 photos, slots 0 to 3 are used and the last one shows the more arrow
            // because 10 exceeds 4.
            int position_in_row = 0;
            for (VKApiPhoto photo : entry.photos) {
                View itemView = vh.itemsLayout.getChildAt(position_in_row);
                ImageView iv = (ImageView) itemView.findViewById(R.id.photo_item_image);
                String url = null;
                // The image picked for previewSize comes first, then the fixed types q, p and x in
                // that order. A photo without sizes passes a null URL to the loader along with the
                // placeholder drawable.
                if (photo.src == null || photo.src.isEmpty()) {
                    url = null;
                } else {
                    url = photo.src.getImageForDimension(previewSize, previewSize);
                    if (url == null) {
                        url = photo.src.getByType('q');
                    }

                    if (url == null) {
                        url = photo.src.getByType('p');
                        if (url == null) {
                            url = photo.src.getByType('x');
                        }
                    }
                }

                getImageLoader().displayImage(url, iv, R.drawable.bg_default_image);

                // The slot index is stored as the tag so that the holder, set as click handler,
                // can read which slot was tapped.
                itemView.setTag(position_in_row);
                itemView.setOnClickListener(vh);
                itemView.setVisibility(View.VISIBLE);

                if (position_in_row == columns - 1) {
                    // Here size is the photo count read from entry.photos, so the arrow appears
                    // only when the album has more photos than slots.
                    if (size > columns) {
                        View arrow = itemView.findViewById(R.id.photo_item_more_arrow);
                        arrow.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                ++position_in_row;
            }
        } else if (holder instanceof AlbumHolder) {
            AlbumHolder vh = (AlbumHolder) holder;
            // Album rows are offset past the preview entries; getAlbum gives null for an
            // out-of-range index.
            vh.album = getAlbum(position - entries.size());

            String url = null;
            if (vh.album.photo != null && !vh.album.photo.isEmpty()) {
                url = vh.album.photo.getImageForDimension(itemSize, itemSize);
                if (url == null) {
                    url = vh.album.photo.getByType('q');
                }
                if (url == null) {
                    url = vh.album.photo.getByType('p');
                    if (url == null) {
                        url = vh.album.photo.getByType('x');
                    }
                }
            }

            // When no size gives a URL, the album's thumb_src is the last fallback.
            if (TextUtils.isEmpty(url)) {
                url = vh.album.thumb_src;
            }

            getImageLoader().displayImage(url, vh.imageView, R.drawable.bg_default_image);

            vh.titleView.setText(vh.album.title);
            // Closed albums get a lock icon left of the title; otherwise any drawable left on a
            // recycled row is cleared.
            if (vh.album.isClosed()) {
                vh.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock_svg, 0, 0, 0);
            } else {
                vh.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            vh.photoCountView.setText(Integer.toString(vh.album.size));
        }
    }

    @Override
    protected RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_preview, parent, false);
            AlbumPreviewHolder holder = new AlbumPreviewHolder(itemView);
            holder.setListener(listener);

            return holder;
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_album, parent, false);
            AlbumHolder holder = new AlbumHolder(itemView);
            holder.setListener(listener);

            return holder;
        }
    }

    public void addAlbum(VKApiPhotoAlbum album) {
        // New albums go to the front of the list.
        albums.add(0, album);
        notifyDataSetChanged();
    }

    public void addEntry(VKApiPhotoAlbum album, VKPhotoArray array) {
        // Nothing is notified, so the new entry is not shown until some later change refreshes the
        // list.
        entries.add(new AlbumEntry(album, array));
    }

    public void clear() {
        entries.clear();
    }

    public void removeAlbum(VKApiPhotoAlbum album) {
        int i = 0;
        // Matching is by id, so a different instance of the same album is removed. Only the first
        // match goes, and nothing happens when none matches.
        for (VKApiPhotoAlbum a : albums) {
            if (a.id == album.id) {
                albums.remove(i);
                notifyDataSetChanged();
                return;
            }
            ++i;
        }
    }

    public synchronized VKApiPhotoAlbum getAlbum(int index) {
        if (albums != null && (index < albums.size()) && index >= 0) {
            return albums.get(index);
        }

        return null;
    }

    public void updateAlbum(VKApiPhotoAlbum album) {
        int i = 0;
        for (VKApiPhotoAlbum a : albums) {
            if (a.id == album.id) {
                // Replaces the first album with the same id, keeping its position.
                albums.set(i, album);
                notifyDataSetChanged();
                return;
            }
            ++i;
        }
    }

    public synchronized void setItems(List<VKApiPhotoAlbum> items) {
        // The caller's list is stored as is, so addAlbum and removeAlbum change that same list.
        albums = items;
        notifyDataSetChanged();
    }

    private class AlbumEntry {
        public VKApiPhotoAlbum album;
        public VKPhotoArray photos;

        private AlbumEntry(VKApiPhotoAlbum album, VKPhotoArray photos) {
            this.album = album;
            this.photos = photos;
        }
    }
}
