/*
 * Lists the users who liked or copied an item via likes.getList, with online status, last-seen
 * time and a photo sized to screen density. It returns the parsed VKUsersArray or null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.DimensionUtils;
import app.util.MessageText;

public class LikesListTask extends ChainedTask<VKUsersArray> {

    private String type;
    private int ownerId;
    private int itemId;
    private int offset;
    private int count;
    private boolean friendsOnly;
    /**
     * Set from the constructor's withCopies flag. When true, the filter switches from likes to
     * copies.
     */
    private boolean copiesOnly;

    public LikesListTask(String type, int ownerId, int itemId, boolean withCopies, boolean friendsOnly, int offset, int count) {
        this.type = type;
        this.ownerId = ownerId;
        this.itemId = itemId;
        this.copiesOnly = withCopies;
        this.friendsOnly = friendsOnly;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        // A density level of 2 or more asks for photo_100, and lower levels ask for photo_50. This
        // gives fields such as "online,online_mobile,photo_100,last_seen".
        String photoSize = DimensionUtils.getDensityLevel(1) >= 2 ? "photo_100" : "photo_50";
        VKParameters parameters = VKParameters.from("owner_id", ownerId,
                "item_id", itemId,
                "type", type,
                "extended", 1,
                "fields", "online,online_mobile," + photoSize + ",last_seen",
                "offset", offset,
                "count", count);
        // friends_only is sent only when set, never as 0.
        if (friendsOnly) {
            parameters.put("friends_only", 1);
        }
        parameters.put("filter", copiesOnly ? "copies" : "likes");

        Object obj = MessageText.executeRequest(VKApi.likes().getList(parameters));
        VKUsersArray result = null;
        if (obj != null) {
            if (obj instanceof VKUsersArray) {
                result = (VKUsersArray) obj;
            }
        }

        return result;
    }
}
