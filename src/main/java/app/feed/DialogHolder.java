/*
 * Binds the views of one conversation row, and on a tap anywhere in the row hands the holder's
 * current conversation to the dialogs listener, if that listener still exists.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.ui.adapter.AuthorHolder;
import com.vk.sdk.api.model.conversation.VKApiConversation;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** A conversation row of the dialogs list; a click opens the conversation. */
public class DialogHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Held weakly, so a row never keeps the listener alive; it may also be null, and onClick
     * checks for both cases.
     */
    private final WeakReference<DialogsAdapter.DialogsListener> listenerRef;
    /**
     * A public field filled from outside the holder; a click reports whatever conversation was
     * last assigned, or null if none was.
     */
    public VKApiConversation conversation;
    public HashMap<Integer, AuthorHolder> authors;
    View rootView;
    TextView titleView;
    TextView dateView;
    TextView messageView;
    TextView unreadCountView;
    TextView unreadBadgeView;
    ImageView avatarView;

    public DialogHolder(View rootView, WeakReference<DialogsAdapter.DialogsListener> listenerRef) {
        super(rootView);

        this.rootView = rootView;
        // The whole row is the click target; the child views are looked up once here and reused on
        // each rebind.
        rootView.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.title);
        dateView = (TextView) rootView.findViewById(R.id.date);
        messageView = (TextView) rootView.findViewById(R.id.message);
        unreadCountView = (TextView) rootView.findViewById(R.id.counter);
        unreadBadgeView = (TextView) rootView.findViewById(R.id.text);
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);

        this.listenerRef = listenerRef;
    }

    @Override
    public void onClick(View v) {
        DialogsAdapter.DialogsListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onDialogClick(conversation);
        }
    }
}
