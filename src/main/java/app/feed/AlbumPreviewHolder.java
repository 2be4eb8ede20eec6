/*
 * Shows an album title, photo count and one row of photo thumbnails, and sends taps to the same
 * AlbumListener used by AlbumHolder. The constructor builds the thumbnail slots once, as many as
 * the photo_list_preview_columns integer resource says, and binding code fills them along with
 * album and photos. onClick reads an Integer tag as the slot index: the last slot means open the
 * album, and any other opens that photo.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKPhotoArray;

import app.util.DimensionUtils;

import java.lang.ref.WeakReference;

public class AlbumPreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public VKApiPhotoAlbum album;
    public TextView titleView;
    public TextView photoCountView;

    public TextView albumsTitleView;

    public LinearLayout itemsLayout;
    public VKPhotoArray photos;

    private WeakReference<AlbumHolder.AlbumListener> listenerRef;
    /**
     * Read once in the constructor; both the number of slots built and the index that counts as
     * the more slot depend on it.
     */
    private int previewColumns;

    public AlbumPreviewHolder(View view) {
        super(view);

        previewColumns = TheApp.getAppContext().getResources().getInteger(R.integer.photo_list_preview_columns);

        titleView = (TextView) view.findViewById(R.id.album_preview_title);
        photoCountView = (TextView) view.findViewById(R.id.album_preview_photo_count);

        itemsLayout = (LinearLayout) view.findViewById(R.id.items_layout);

        LayoutInflater inflater = LayoutInflater.from(view.getContext());

        int margin = DimensionUtils.dpToPx(2);
        for (int i = 0; i < previewColumns; i++) {
            View item = inflater.inflate(R.layout.list_item_photo, itemsLayout, false);
            // Width 0 with weight 1 gives every slot an equal share of the row width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            // Margins go only on inner edges. With 3 columns the first slot has only a right
            // margin, the middle one both, and the last only a left margin, so neighbours sit 4dp
            // apart and the outer edges stay flush.
            if (i > 0) {
                lp.leftMargin = margin;
            }
            if (i != previewColumns - 1) {
                lp.rightMargin = margin;
            }
            itemsLayout.addView(item, lp);

        }

        albumsTitleView = (TextView) view.findViewById(R.id.albums_title);

        view.setOnClickListener(this);
    }

    public void setListener(WeakReference<AlbumHolder.AlbumListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    @Override
    public void onClick(View v) {
        // A clicked view with no tag is ignored, so only views tagged with a slot index lead to a
        // callback.
        Integer position = (Integer)v.getTag();
        if (position == null) {
            return;
        }

        AlbumHolder.AlbumListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            ImageView image = (ImageView) v.findViewById(R.id.photo_item_image);
            // With 4 columns, index 3 reports onMoreClick and indexes 0 to 2 look up
            // photos.get(index), so photos must hold an item for each clickable photo slot.
            if (position == previewColumns - 1) {
                listener.onMoreClick(album, image);
            } else {
                listener.onPhotoClick(album, photos.get(position), position, image);
            }
        }
    }
}
