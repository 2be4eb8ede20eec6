/*
 * Holds one note row's title view and forwards a tap on the whole row to a weakly referenced
 * NoteListener, passing the note set during binding.
 */
package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiNote;

import java.lang.ref.WeakReference;

public class NoteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private WeakReference<NoteListener> listenerRef;
    public VKApiNote note;
    View rootView;
    TextView titleView;

    public NoteHolder(View rootView, WeakReference<NoteListener> listenerRef) {
        super(rootView);

        this.rootView = rootView;
        rootView.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.note_title);

        this.listenerRef = listenerRef;
    }

    @Override
    public void onClick(View v) {
        // With no reference, or one whose listener was cleared, the tap is silently dropped.
        NoteListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onNoteClick(note);
        }
    }
}
