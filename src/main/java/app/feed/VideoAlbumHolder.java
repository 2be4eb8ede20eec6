/*
 * Holds the views of one video album row and reports a tap on the whole row or on its image to a
 * weakly held VideoAlbumListener. It passes the album set during binding.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiVideoAlbum;

import java.lang.ref.WeakReference;

public class VideoAlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private WeakReference<VideoAlbumListener> listenerRef;

    public VKApiVideoAlbum album;
    View rootView;

    TextView titleView;
    ImageView imageView;
    TextView countView;
    TextView dateView;

    public VideoAlbumHolder(View rootView, WeakReference<VideoAlbumListener> listenerRef) {
        super(rootView);

        this.rootView = rootView;

        titleView = (TextView) rootView.findViewById(R.id.video_title);
        imageView = (ImageView) rootView.findViewById(R.id.video_image);
        countView = (TextView) rootView.findViewById(R.id.video_count);
        dateView = (TextView) rootView.findViewById(R.id.video_date);

        this.listenerRef = listenerRef;

        // Both registrations lead to the same onVideoAlbumClick, so the row and its image behave
        // alike.
        this.rootView.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no reference was given or its listener is gone.
        VideoAlbumListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onVideoAlbumClick(album);
        }
    }
}
