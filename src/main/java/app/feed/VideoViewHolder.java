/*
 * Holds one video row's views and routes taps to a weakly held listener. Taps on the image report
 * an image click, while taps on the row or the comments button report a plain video click. Whoever
 * binds the row must set the video field, since that value is what gets reported.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiVideo;

import java.lang.ref.WeakReference;

public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public VKApiVideo video;

    View itemView;
    TextView titleText;
    ImageView image;
    TextView durationText;
    TextView commentsCountText;
    View commentsButton;

    private WeakReference<VideoActionListener> listener;

    public VideoViewHolder(View itemView,
                           WeakReference<VideoActionListener> listener) {
        super(itemView);

        this.itemView = itemView;

        titleText = (TextView) itemView.findViewById(R.id.video_title);
        image = (ImageView) itemView.findViewById(R.id.video_image);
        durationText = (TextView) itemView.findViewById(R.id.video_duration);
        commentsCountText = (TextView) itemView.findViewById(R.id.video_comments_count);
        commentsButton = itemView.findViewById(R.id.video_comments_button);

        this.listener = listener;

        this.itemView.setOnClickListener(this);
        // image and commentsButton are used without null checks, so the layout must contain both
        // ids.
        this.image.setOnClickListener(this);
        this.commentsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        VideoActionListener l = (listener == null) ? null : listener.get();
        if (l != null) {
            // Only the image id is told apart; the comments button falls into the same branch as
            // the row itself.
            if (v.getId() == R.id.video_image) {
                l.onVideoImageClick(video);
            } else {
                l.onVideoClick(video);
            }
        }
    }
}
