/*
 * Lists members banned in a group via groups.getBanned, asking for online state, last-seen time
 * and one avatar field. One constructor pages through the list. The other asks for a single entry
 * (offset 0, count 1) filtered by owner_id, to look up one owner. A result of any other type
 * yields null.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKBannedArray;

import app.util.DimensionUtils;
import app.util.MessageText;

public class BannedMembersTask extends ChainedTask<VKBannedArray> {
    private int groupId;
    private int ownerId;
    private int offset;
    private int count;

    public BannedMembersTask(int groupId, int offset, int count) {
        super();
        this.groupId = groupId;
        this.offset = offset;
        this.count = count;
    }

    public BannedMembersTask(int groupId, int ownerId) {
        super();
        this.groupId = groupId;
        this.ownerId = ownerId;
        this.offset = 0;
        this.count = 1;
    }

    @Override
    public VKBannedArray call() throws ExceptionWithErrorCode {
        // When DimensionUtils.getDensityScale(1) returns at least 2 the larger avatar is
        // requested; for example 2.0 gives photo_100 and 1.5 gives photo_50.
        String photoSize = DimensionUtils.getDensityScale(1) >= 2 ? "photo_100" : "photo_50";
        VKParameters vkParameters = VKParameters.from(
                "group_id", groupId,
                "fields", "online,online_mobile," + photoSize + ",last_seen",
                "offset", offset,
                "count", count
        );

        // Zero, the value the paging constructor leaves, omits owner_id.
        if (ownerId != 0) {
            vkParameters.put("owner_id", ownerId);
        }

        VKRequest request = VKApi.groups().getBanned(vkParameters);
        Object r = MessageText.executeRequest(request);
        if (r == null || !(r instanceof VKBannedArray)) {
            return null;
        }

        VKBannedArray banned = (VKBannedArray) r;
        return banned;
    }
}
