/*
 * Applies a batch of photo changes. It first sends an edit request for each photo in the edit
 * list, then a delete request for each photo in the delete list, and pauses 300 ms after every
 * request. Request results are ignored and the task always returns null.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKApiPhoto;

import java.util.List;

import app.util.MessageText;

public class EditPhotosTask extends ChainedTask<Void> {
    private List<VKApiPhoto> photosToEdit;
    private List<VKApiPhoto> photosToDelete;

    public EditPhotosTask(List<VKApiPhoto> photosToEdit, List<VKApiPhoto> photosToDelete) {
        this.photosToEdit = photosToEdit;
        this.photosToDelete = photosToDelete;
    }

    @Override
    public Void call() throws ExceptionWithErrorCode {
        // Both lists must be non-null, since each one is iterated without a check.
        for (VKApiPhoto photo : photosToEdit) {
            VKParameters parameters = VKParameters.from("owner_id", photo.owner_id, "photo_id", photo.id);
            // A null or empty text leaves the caption parameter out.
            if (!TextUtils.isEmpty(photo.text)) {
                parameters.put("caption", photo.text);
            }
            MessageText.executeRequest(VKApi.photos().edit(parameters));

            try {
                // Spaces consecutive requests 300 ms apart, so ten photos across both lists take
                // at least 3 s.
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }

        for (VKApiPhoto photo : photosToDelete) {
            VKParameters parameters = VKParameters.from("owner_id", photo.owner_id, "photo_id", photo.id);
            MessageText.executeRequest(VKApi.photos().delete(parameters));

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }

        return null;
    }
}
