/*
 * Adapts a list of users to RecyclerView rows whose shape is fixed by the mode given at
 * construction. Delete mode keeps a delete view, and check mode keeps a check box whose state
 * lives in a TreeSet of selected user ids. Forward mode puts a new-chat row before all users, and
 * any other mode removes both extras. Positions are offset by top() wherever a user index meets a
 * list position. The user list is replaced, appended to or trimmed through the synchronized
 * methods, while updateStatuses patches online fields in place.
 */
package app.feed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.sdk.api.model.VKApiUserFull;
import com.welvevik.vkfree.R;
import com.welvevik.vkfree.commands.GetFriendsStatusCommand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TreeSet;

import app.image.ImageLoader;
import app.util.MessageText;

/**
 * List of users (friends, search results, followers ...): plain, with a check box per user (picking the members of
 * a chat) or with a delete button (banned and hidden users).
 */
public class FriendsAdapter extends ImageLoadingAdapter<UserViewHolder> implements UserCheckListener, IndexListener {

    public interface FriendsListener {
        void onSelectionChanged(int selected);

        void onSelectAll();

        void onUserClick(VKApiUserFull user);

        void onUserLongClick(VKApiUserFull user);
    }

    /**
     * Any other mode value, such as the 0 the first constructor passes, gives plain rows.
     */
    private static final int MODE_DELETE = 1;
    private static final int MODE_FORWARD = 2;
    private static final int MODE_CHECK = 3;

    private final LayoutInflater inflater;
    private final WeakReference<FriendsListener> listenerRef;
    private final int onlineColor;
    private final int mode;

    private ArrayList<VKApiUserFull> users = new ArrayList<>();
    /**
     * Neither clear() nor setUsers touches this set, so a selection outlives a reload of the
     * users.
     */
    private TreeSet<Integer> selectedIds = new TreeSet<>();
    private int selectionLimit;
    private int totalCount;

    public FriendsAdapter(Context context, FriendsListener listener, boolean extraPadding, int onlineColor) {
        this(context, listener, extraPadding, true, onlineColor, 0);
    }

    /**
     * fwdType becomes the mode, and the online colour comes from the gray_bf colour resource.
     */
    public FriendsAdapter(Context context, FriendsListener listener, boolean extraPadding, boolean showDivider,
                          ImageLoader imageLoader, int fwdType) {
        this(context, listener, extraPadding, showDivider, context.getResources().getColor(R.color.gray_bf), fwdType);
    }

    public FriendsAdapter(Context context, FriendsListener listener, boolean extraPadding, boolean showDivider,
                          int onlineColor, int mode) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.listenerRef = new WeakReference<>(listener);
        this.onlineColor = onlineColor;
        this.mode = mode;
        // Stable ids are the user ids, with 0 for the new-chat row, so RecyclerView can keep rows
        // matched across notifyDataSetChanged.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return users.size() + top();
    }

    // a forward list starts with the item that creates a new chat (a row without a user)
    private int top() {
        return mode == MODE_FORWARD ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // Example: in forward mode, position 0 is the new-chat row (id 0) and position 3 is
        // users[2].
        return position < top() ? 0 : users.get(position - top()).id;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.list_item_user, parent, false);
        // One layout serves all modes; views the mode doesn't use are taken out of the inflated
        // row before the holder is built from it.
        if (mode != MODE_CHECK) {
            view.removeView(view.findViewById(R.id.checkbox));
        }
        if (mode != MODE_DELETE) {
            view.removeView(view.findViewById(R.id.delete));
        }
        return new UserViewHolder(view, listenerRef, this);
    }

    @Override
    public void onBindViewHolder(UserViewHolder vh, int position) {
        if (position < top()) {
            vh.user = null;
            vh.nameView.setText(R.string.label_new_chat);
            vh.timeView.setVisibility(View.GONE);
            vh.onlineView.setVisibility(View.GONE);
            return;
        }
        VKApiUserFull user = users.get(position - top());
        vh.user = user;
        vh.nameView.setText(user.first_name + " " + user.last_name);
        vh.timeView.setVisibility(View.GONE);
        // The icon is chosen by MessageText from the user's fields and tinted with the colour
        // given to the constructor.
        if (user.online) {
            vh.onlineView.setVisibility(View.VISIBLE);
            vh.onlineView.setImageResource(MessageText.getFullUserOnlineIcon(user));
            vh.onlineView.setColorFilter(onlineColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            vh.onlineView.setVisibility(View.GONE);
        }
        if (vh.checkBox != null) {
            // The check box listener is detached while the stored state is applied; otherwise
            // setChecked on a recycled row would call the holder back as if the user had ticked
            // it.
            vh.checkBox.setOnCheckedChangeListener(null);
            vh.checkBox.setChecked(selectedIds.contains(user.id));
            vh.checkBox.setOnCheckedChangeListener(vh);
        }
        getImageLoader().loadImage(user.photo_100, vh.avatarView, R.drawable.person_image_empty_small_svg);
    }

    @Override
    public int onUserChecked(VKApiUserFull user, boolean checked) {
        if (checked) {
            selectedIds.add(user.id);
        } else {
            selectedIds.remove(user.id);
        }
        return selectedIds.size();
    }

    public synchronized void setUsers(ArrayList<VKApiUserFull> users) {
        // Keeps the given list itself, so later addUsers and removeUser calls change that same
        // list.
        this.users = users;
        notifyDataSetChanged();
    }

    public synchronized void addUsers(ArrayList<VKApiUserFull> more) {
        int start = users.size();
        users.addAll(more);
        // Example: in forward mode with 5 users, adding 3 more inserts 3 items at position 6,
        // because row 0 is the new-chat item.
        notifyItemRangeInserted(start + top(), more.size());
    }

    public ArrayList<VKApiUserFull> getUsers() {
        return users;
    }

    public synchronized void removeUser(int id) {
        // Only the first user with the id is removed, and an unknown id changes nothing.
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).id == id) {
                users.remove(i);
                notifyItemRemoved(i + top());
                return;
            }
        }
    }

    public synchronized void clear() {
        // Drops the users and the paging offset but keeps selectedIds.
        users = new ArrayList<>();
        selectionLimit = 0;
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public TreeSet<Integer> getSelectedIds() {
        // Returns the live set, so changes the caller makes show up in the check boxes on the next
        // bind.
        return selectedIds;
    }

    public void setSelectedIds(TreeSet<Integer> ids) {
        selectedIds = ids;
        notifyDataSetChanged();
    }

    // offset of the next page of a search
    public int getSelectionLimit() {
        return selectionLimit;
    }

    public void setSelectionLimit(int offset) {
        selectionLimit = offset;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void onSelected(int offset) {
        setSelectionLimit(offset);
    }

    @Override
    public void onDismissed(int totalCount) {
        setTotalCount(totalCount);
    }

    public void updateStatuses(GetFriendsStatusCommand.ParcelableFriendsMap map) {
        for (VKApiUserFull user : users) {
            // Users absent from the map keep their fields; the map stores online flags as ints,
            // and any nonzero value counts as true.
            GetFriendsStatusCommand.FriendStatus status = map.statuses.get(user.id);
            if (status != null) {
                user.online = status.online != 0;
                user.online_mobile = status.onlineMobile != 0;
                user.last_seen = status.lastSeen;
                user.platform = status.platform;
            }
        }
        notifyDataSetChanged();
    }
}
