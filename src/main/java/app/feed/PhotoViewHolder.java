/*
 * Holds one photo cell. A tap on the whole item reports the photo, its adapter position and its
 * image view to a weakly held listener. The adapter sets photo, position and listener on each
 * bind, so a click reports the most recent binding.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiPhoto;

import java.lang.ref.WeakReference;

public class PhotoViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener
{
    public ImageView photoImage;
    public View moreArrow;
    public VKApiPhoto photo;
    public int position;

    private WeakReference<PhotoClickListener> listenerRef;

    public PhotoViewHolder(View itemView)
    {
        super(itemView);
        photoImage = itemView.findViewById(R.id.photo_item_image);
        moreArrow = itemView.findViewById(R.id.photo_item_more_arrow);
        itemView.setOnClickListener(this);
    }

    public void setListener(PhotoClickListener listener)
    {
        // A null listener is wrapped too; onClick then finds nothing and ignores the tap.
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onClick(View v)
    {
        PhotoClickListener listener = (listenerRef != null) ? listenerRef.get() : null;
        if (listener != null)
        {
            listener.onPhotoClicked(photo, position, photoImage);
        }
    }

    public interface PhotoClickListener
    {
        void onPhotoClicked(VKApiPhoto photo, int pos, ImageView image);
    }
}
