package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;

import java.lang.ref.WeakReference;

/** The bot's row on top of the dialogs list; a click opens the dialog with the bot (no conversation of the list). */
public class ActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final WeakReference<DialogsAdapter.DialogsListener> listenerRef;
    View rootView;
    TextView textView;

    public ActionHolder(View rootView, WeakReference<DialogsAdapter.DialogsListener> listenerRef) {
        super(rootView);

        this.rootView = rootView;
        rootView.setOnClickListener(this);

        textView = (TextView) rootView.findViewById(R.id.text);

        this.listenerRef = listenerRef;
    }

    @Override
    public void onClick(View v) {
        DialogsAdapter.DialogsListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onDialogClick(null);
        }
    }
}
