/*
 * Holds the views of one document row and forwards taps and long presses on the whole row to a
 * DocumentListener held through a weak reference. The document field is read when the event fires,
 * so binding must set it first. Views are looked up once in the constructor.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiDocument;

import java.lang.ref.WeakReference;

public class DocumentHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private WeakReference<DocumentListener> listenerRef;
    public VKApiDocument document;
    View rootView;
    TextView titleView;
    TextView subtitleView;
    ImageView imageView;
    ImageView previewView;

    public DocumentHolder(View rootView, WeakReference<DocumentListener> listenerRef) {
        super(rootView);

        this.rootView = rootView;
        rootView.setOnClickListener(this);
        this.rootView.setOnLongClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.document_title);
        subtitleView = (TextView) rootView.findViewById(R.id.document_subtitle);
        imageView = (ImageView) rootView.findViewById(R.id.document_image);
        previewView = (ImageView) rootView.findViewById(R.id.preview);

        this.listenerRef = listenerRef;
    }

    @Override
    public void onClick(View v) {
        // A cleared reference means the listener is gone, and the tap is dropped.
        DocumentListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onDocumentClick(document);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press is consumed whenever a reference was supplied, even if its listener has
        // already been cleared. Only a null reference returns false, leaving the press unhandled.
        if (listenerRef != null) {
            DocumentListener listener = listenerRef.get();
            if (listener != null) {
                listener.onDocumentLongClick(document);
            }
            return true;
        }

        return false;
    }
}
