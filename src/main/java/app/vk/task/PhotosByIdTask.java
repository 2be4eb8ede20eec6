/*
 * Fetches photos by a caller-built id string through photos.getById, asking for extended data and
 * all size variants. It returns the parsed array, or null for any other result. The string is sent
 * unchanged, so its format is set entirely by the caller.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKPhotoArray;

import app.util.AppLog;
import app.util.MessageText;

public class PhotosByIdTask extends ChainedTask<VKPhotoArray> {
    private String photoIds;

    public PhotosByIdTask(String photoIds) {
        super();
        this.photoIds = photoIds;
    }

    @Override
    public VKPhotoArray call() throws ExceptionWithErrorCode {
        AppLog.verbose(128);

        VKRequest request = VKApi.photos().getById(VKParameters.from("photos", photoIds, "extended", 1, "photo_sizes", 1));
        Object obj = MessageText.executeRequest(request);
        if (obj != null && obj instanceof VKPhotoArray) {
            VKPhotoArray result = (VKPhotoArray) obj;
            return result;
        }

        return null;
    }
}
