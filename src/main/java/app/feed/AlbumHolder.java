/*
 * Holds the views of one album row in a RecyclerView and turns a tap anywhere on the row into a
 * call on an AlbumListener. The album field is read only when the tap happens, so binding code
 * must set it and the listener before then.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;

import java.lang.ref.WeakReference;

public class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public VKApiPhotoAlbum album;
    public ImageView imageView;
    public TextView titleView;
    public TextView photoCountView;

    /**
     * Weak so the holder does not keep the listener alive; a null or cleared reference makes taps
     * do nothing.
     */
    private WeakReference<AlbumListener> listenerRef;

    public AlbumHolder(View view) {
        super(view);

        imageView = (ImageView) view.findViewById(R.id.album_image);
        titleView = (TextView) view.findViewById(R.id.album_title);
        photoCountView = (TextView) view.findViewById(R.id.album_photo_count);

        view.setOnClickListener(this);
    }

    public void setListener(WeakReference<AlbumListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    @Override
    public void onClick(View v) {
        AlbumListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            // A whole-row tap always reports onMoreClick with the album image view; this holder
            // never calls onPhotoClick.
            listener.onMoreClick(album, imageView);
        }
    }

    public interface AlbumListener {
        void onPhotoClick(VKApiPhotoAlbum album, VKApiPhoto photo, int position, ImageView photoView);

        void onMoreClick(VKApiPhotoAlbum album, ImageView photoView);
    }
}
