/*
 * Binds a list of full user records to rows showing name, avatar and an online or last-seen icon.
 * setUsers replaces the list and addUsers appends to it, and each then notifies the RecyclerView.
 * Every holder gets the shared weak listener reference when it is created.
 */
package app.feed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKApiUserFull;

import app.util.MessageText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserListAdapter extends ImageLoadingAdapter<UserHolder> {

    private WeakReference<UserListener> listenerRef;
    private LayoutInflater inflater;

    /**
     * After setUsers this holds the caller's own list, not a copy, so outside changes to that list
     * show up here.
     */
    private ArrayList<VKApiUserFull> users = new ArrayList<>();

    private int onlineColor;

    private int topMargin;

    public UserListAdapter(Context context, UserListener adapterExternalListener, int topMargin, int onlineColor) {
        super(context);
        listenerRef = new WeakReference<UserListener>(adapterExternalListener);
        inflater = LayoutInflater.from(context);

        // Ids come from user ids, so the same user keeps its row identity across updates;
        // duplicate users would share an id.
        setHasStableIds(true);

        this.topMargin = topMargin;
        this.onlineColor = onlineColor;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public synchronized void addUsers(ArrayList<VKApiUserFull> morePosts) {
        int startPosition = users.size();
        users.addAll(morePosts);

        // Existing rows keep their positions: with 20 users and 10 more, positions 20 to 29 are
        // reported as inserted.
        notifyItemRangeInserted(startPosition, morePosts.size());
    }

    @Override
    public void onBindViewHolder(UserHolder vh, int position) {
        // Holders are recycled, so every position other than the first resets the top margin to
        // zero.
        if (position == 0) {
            ((RecyclerView.LayoutParams)vh.rootView.getLayoutParams()).setMargins(0, topMargin, 0, 0);
        } else {
            ((RecyclerView.LayoutParams)vh.rootView.getLayoutParams()).setMargins(0, 0, 0, 0);
        }

        VKApiUserFull vkApiItem = users.get(position);

        vh.user = vkApiItem;
        vh.nameView.setText(vkApiItem.last_name + " " + vkApiItem.first_name);

        // Offline users get a gray-tinted icon only when last_seen is positive and, read as
        // seconds, falls within the window. Someone last seen one day ago gives 86,400,000 ms and
        // keeps the icon, while last_seen 0 hides it.
        if (!vkApiItem.online) {
            long currentTime = TheApp.getServerTimeMillis();
            // the last-seen icon is shown for up to three days
            if (vkApiItem.last_seen <= 0 || (currentTime - 1000L * vkApiItem.last_seen) > 259200000L) {
                vh.onlineView.setVisibility(View.GONE);
            } else {
                vh.onlineView.setVisibility(View.VISIBLE);
                vh.onlineView.setImageResource(MessageText.getFullUserOnlineIcon(vkApiItem));
                vh.onlineView.setColorFilter(TheApp.getAppContext().getResources().getColor(R.color.gray_bf), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // Online users always get the icon tinted with the color passed to the constructor.
            vh.onlineView.setVisibility(View.VISIBLE);
            vh.onlineView.setImageResource(MessageText.getFullUserOnlineIcon(vkApiItem));
            vh.onlineView.setColorFilter(onlineColor, PorterDuff.Mode.SRC_ATOP);
        }

        getImageLoader().loadImage(vkApiItem.photo_100, vh.avatarView,
                R.drawable.person_image_empty_small_svg);
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.list_item_user, parent, false);
        UserHolder vh = new UserHolder(v, listenerRef);
        return vh;
    }

    public synchronized void setUsers(ArrayList<VKApiUserFull> photos) {
        this.users = photos;

        notifyDataSetChanged();
    }

    public interface UserListener {
        void onUserClick(VKApiUser user);
    }
}
