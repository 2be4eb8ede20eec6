/*
 * Fetches one page of a user's followers through users.getFollowers, returning the parsed users or
 * null when the result has another type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.DimensionUtils;
import app.util.MessageText;

public class FollowersTask extends ChainedTask<VKUsersArray> {
    private int count;
    private int offset;
    private int userId;

    public FollowersTask(int userId, int offset, int count) {
        super();
        this.userId = userId;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        // The avatar field follows DimensionUtils.getDensityScale(1): a value of 2 or more
        // requests photo_100, anything lower photo_50. Online and last-seen fields are always
        // included.
        String photoSize = DimensionUtils.getDensityScale(1) >= 2 ? "photo_100" : "photo_50";
        VKParameters vkParameters = VKParameters.from(
                "user_id", userId,
                "fields", "online,online_mobile," + photoSize + ",last_seen",
                "offset", offset,
                "count", count
        );

        Object r = MessageText.executeRequest(VKApi.users().getFollowers(vkParameters));
        if (r == null || !(r instanceof VKUsersArray)) {
            return null;
        }

        VKUsersArray users = (VKUsersArray) r;
        return users;
    }
}
