/*
 * Holds one notification row's views and turns taps into listener calls. A tap on the avatar
 * reports the row position, and any other tap on the row reports the entry's notification and its
 * authors. The binding code must set the position and attachment fields before taps arrive. The
 * listener is held weakly, so once it is collected taps are dropped.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.storage.manager.NotificationCache;

import java.lang.ref.WeakReference;

public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    int position;

    NotificationCache.NotificationEntry attachment;
    boolean selected;

    View itemView;
    TextView titleText;
    TextView subtitleText;
    ImageView avatar;
    AppCompatImageView icon;
    LinearLayout likedContainer;
    ImageView image;

    private WeakReference<NotificationsAdapter.NotificationListener> listener;

    public NoteViewHolder(View itemView, WeakReference<NotificationsAdapter.NotificationListener> listener) {
        super(itemView);

        this.itemView = itemView;
        itemView.setOnClickListener(this);

        titleText = (TextView) itemView.findViewById(R.id.text1);
        subtitleText = (TextView) itemView.findViewById(R.id.text2);

        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        // The avatar view may be absent from the layout; rows without one only react to whole-row
        // taps.
        if (avatar != null) {
            avatar.setOnClickListener(this);
        }

        icon = (AppCompatImageView) itemView.findViewById(R.id.icon);
        likedContainer = (LinearLayout) itemView.findViewById(R.id.liked);
        image = (ImageView) itemView.findViewById(R.id.image);

        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NotificationsAdapter.NotificationListener l = (listener == null) ? null : listener.get();
        if (l != null) {
            // Avatar taps return early so they do not also fire the notification callback.
            if (v.getId() == R.id.avatar) {
                l.onItemClick(position);
                return;
            }

            l.onNotificationClick(attachment.notification, attachment.authors);
        }
    }
}
