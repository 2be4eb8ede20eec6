/*
 * Fetches the friends shared with a target user, asking for online status, last seen and one photo
 * field. Always returns an array, which is empty when the reply has another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.DimensionUtils;
import app.util.MessageText;

/**
 * Получение списка друзей, которые общие с текущим пользователем.
 *
 */
public class MutualFriendsTask extends ChainedTask<VKUsersArray> {
    private String targetUid;

    public MutualFriendsTask(String targetUid) {
        this.targetUid = targetUid;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        // Density level 2 or above selects photo_100, lower levels photo_50. The chosen name is
        // spliced into the fields string.
        String photoSize = DimensionUtils.getDensityLevel(1) >= 2 ? "photo_100" : "photo_50";
        VKParameters params = VKParameters.from("target_uid", targetUid, "fields", "online,online_mobile," + photoSize + ",last_seen");
        Object response = MessageText.executeRequest(VKApi.execute().getMutualFriends(params));
        // A fresh array is filled with the reply's elements, so callers always receive a non-null
        // list.
        VKUsersArray array = new VKUsersArray();
        if (response != null && response instanceof VKUsersArray) {
            array.addAll((VKUsersArray) response);
        }
        return array;
    }
}
