/*
 * Binds one photo in an editable list, reporting to an EditPhotosListener held through a weak
 * reference. A tap on the delete control reports the photo, and caption edits are written straight
 * into the bound VKApiPhoto before onAddClick is called. photo has to be assigned before any text
 * change arrives, since afterTextChanged reads it.
 */
package app.feed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvevik.vkfree.R;
import com.vk.sdk.api.model.VKApiPhoto;

import java.lang.ref.WeakReference;

public class PhotoCaptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher {

    ImageView thumbnail;
    View progressView;
    View deleteButton;
    View dragHandle;
    EditText captionField;
    View rootView;

    public VKApiPhoto photo;

    private WeakReference<EditPhotosAdapter.EditPhotosListener> listenerRef;

    /**
     * The listener reference may be null; both callbacks check it and its referent before use.
     */
    public PhotoCaptionHolder(View itemView, WeakReference<EditPhotosAdapter.EditPhotosListener> listener) {
        super(itemView);
        rootView = itemView;

        captionField = (EditText) itemView.findViewById(R.id.edit_caption);
        captionField.addTextChangedListener(this);

        dragHandle = itemView.findViewById(R.id.dragger_image);

        deleteButton = itemView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        thumbnail = (ImageView) itemView.findViewById(R.id.image);
        progressView = itemView.findViewById(R.id.progress_wheel);

        listenerRef = listener;
    }

    /**
     * Only deleteButton is registered with this holder, so a tap on it reports the bound photo
     * through onPhotoClick.
     */
    @Override
    public void onClick(View v) {
        if (listenerRef != null) {
            EditPhotosAdapter.EditPhotosListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPhotoClick(photo);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Compares with the stored caption first, so setting the field to text the photo already has
     * neither marks it edited nor notifies the listener.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.equals(photo.text, s.toString())) {
            photo.edited = true;
            photo.text = s.toString();
            if(listenerRef != null) {
                EditPhotosAdapter.EditPhotosListener listener = listenerRef.get();
                if(listener != null) {
                    listener.onAddClick();
                }
            }
        }
    }

}
