/*
 * A user row holder that looks up its name, avatar and online-status views once. It reports a
 * click on the whole row, together with whatever user was last assigned to its public field, to a
 * weakly held listener.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.sdk.api.model.VKApiUserFull;
import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

public class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final WeakReference<UserListAdapter.UserListener> listenerRef;
    public VKApiUserFull user;
    View rootView;
    TextView nameView;
    ImageView avatarView;
    ImageView onlineView;

    public UserHolder(View rootView, WeakReference<UserListAdapter.UserListener> listenerRef) {
        super(rootView);
        this.rootView = rootView;
        this.listenerRef = listenerRef;
        nameView = rootView.findViewById(R.id.text1);
        avatarView = rootView.findViewById(R.id.avatar);
        onlineView = rootView.findViewById(R.id.online_status);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is dropped when there is no reference or the listener is gone. The user passed
        // on is null if the binder never set it.
        UserListAdapter.UserListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onUserClick(user);
        }
    }
}
