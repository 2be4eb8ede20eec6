/*
 * Holds one user row: name, time, avatar, online badge and, depending on the layout, a delete
 * button or a selection checkbox. Taps go to the weakly held FriendsAdapter.FriendsListener. Check
 * changes go first to UserCheckListener, whose returned count is then passed to the friends
 * listener. Views missing from the inflated layout come back null from findViewById and are
 * skipped.
 */
package app.feed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.view.IconDrawable;
import com.vk.sdk.api.model.VKApiUserFull;

import java.lang.ref.WeakReference;

public class UserViewHolder
    extends RecyclerView.ViewHolder
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private WeakReference<UserCheckListener> checkListenerRef;
    private WeakReference<FriendsAdapter.FriendsListener> listenerRef;
    View itemView;
    TextView nameView;
    TextView timeView;
    ImageView avatarView;
    ImageView onlineView;
    View deleteButton;
    AppCompatCheckBox checkBox;
    VKApiUserFull user;

    public UserViewHolder(View itemView, WeakReference<FriendsAdapter.FriendsListener> listener, UserCheckListener checkListener)
    {
        super(itemView);

        this.itemView = itemView;

        itemView.setOnClickListener(this);

        nameView = itemView.findViewById(R.id.text1);
        timeView = itemView.findViewById(R.id.time);
        avatarView = itemView.findViewById(R.id.avatar);
        onlineView = itemView.findViewById(R.id.online_status);
        deleteButton = itemView.findViewById(R.id.delete);
        checkBox = itemView.findViewById(R.id.checkbox);
        // Bounds must be set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws the icon at whatever bounds it already has.
        if (checkBox != null)
        {
            Drawable icon = new IconDrawable(itemView.getContext());
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            checkBox.setCompoundDrawables(null, null, icon, null);
        }

        if (deleteButton != null)
        {
            deleteButton.setOnClickListener(this);
        }

        checkListenerRef = new WeakReference<>(checkListener);
        listenerRef = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        UserCheckListener checkListener = (checkListenerRef != null) ? checkListenerRef.get() : null;
        if (checkListener != null)
        {
            // The check listener returns the selection count, and that number goes straight on: a
            // return of 3 leads to onSelectionChanged(3).
            int count = checkListener.onUserChecked(user, isChecked);

            FriendsAdapter.FriendsListener listener = (listenerRef != null) ? listenerRef.get() : null;
            if (listener != null)
            {
                listener.onSelectionChanged(count);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Rows with a checkbox ignore taps, so only rows without one open or delete a user.
        if (checkBox != null)
        {
            return;
        }

        if (listenerRef == null)
        {
            return;
        }

        FriendsAdapter.FriendsListener listener = listenerRef.get();
        if (listener == null)
        {
            return;
        }

        // A row bound without a user acts as the select-all entry.
        if (user == null)
        {
            listener.onSelectAll();
            return;
        }

        // The delete button reports through onUserLongClick. Any other tap, including one on the
        // row itself, goes to onUserClick.
        if (v.getId() == R.id.delete)
        {
            listener.onUserLongClick(user);
        }
        else
        {
            listener.onUserClick(user);
        }
    }
}
