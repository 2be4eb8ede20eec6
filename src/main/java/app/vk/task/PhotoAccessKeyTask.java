/*
 * Reloads a list of photos through photos.getById with sizes and extended data. Each photo's
 * access key is placed in the id string, and the same keys are then written back onto the returned
 * photos. Between the two steps the keys are held in a map keyed by owner and photo id.
 */
package app.vk.task;

import android.text.TextUtils;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;

import java.util.HashMap;

import app.util.AppLog;
import app.util.MessageText;

public class PhotoAccessKeyTask extends ChainedTask<VKPhotoArray> {

    VKList<VKApiPhoto> photos;
    HashMap<String, String> accessKeys = new HashMap<>();

    public PhotoAccessKeyTask(VKList<VKApiPhoto> photos) {
        super();

        this.photos = photos;
    }

    @Override
    public VKPhotoArray call() throws ExceptionWithErrorCode {
        AppLog.verbose(128);

        // Builds entries of the form owner_id_id, or owner_id_id_key when a key exists, separated
        // by commas; for example photos 1_2 with key ab and 3_4 without give "1_2_ab,3_4".
        StringBuilder sb = new StringBuilder();
        for (VKApiPhoto photo : photos) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(photo.owner_id).append('_').append(photo.id);
            if (!TextUtils.isEmpty(photo.access_key)) {
                sb.append('_').append(photo.access_key);
                accessKeys.put(photo.owner_id + "_" + photo.id, photo.access_key);
            }
        }

        VKParameters params = new VKParameters();
        params.put("photos", sb);
        params.put("photo_sizes", 1);
        params.put("extended", 1);

        VKRequest request = VKApi.photos().getById(params);
        VKPhotoArray array = (VKPhotoArray) MessageText.executeRequest(request);

        // restore photo access keys from cache
        for (VKApiPhoto photo : array) {
            // Each returned photo gets the stored key or null, so a photo that had no key in the
            // input ends up with a null access_key.
            photo.access_key = accessKeys.get(photo.owner_id + "_" + photo.id);
        }

        return array;
    }
}
