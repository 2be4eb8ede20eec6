/*
 * Fetches one page of a community's members with the default user fields. The page can be limited
 * with filter=friends. Returns the reply as a VKUsersArray, or null when the reply has another
 * type.
 */
package app.vk.task;

import com.welvevik.vkfree.utils.ExceptionWithErrorCode;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKUsersArray;

import app.util.MessageText;

public class GroupMembersTask extends ChainedTask<VKUsersArray> {

    private int groupId;
    private int offset;
    private int count;
    /**
     * Defaults to false. setFriendsOnly must be called before call() to take effect.
     */
    private boolean friendsOnly;

    public GroupMembersTask(int groupId, int offset, int count) {
        this.groupId = groupId;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public VKUsersArray call() throws ExceptionWithErrorCode {
        // Math.abs accepts the group id in either sign, e.g. -100 and 100 both request group 100.
        VKParameters params = VKParameters.from(
                "group_id", Math.abs(groupId));
        // offset and count are passed through as given, with no range checks.
        params.put("offset", offset);
        params.put("count", count);
        params.put("fields", VKApiUser.FIELDS_DEFAULT);
        if (friendsOnly) {
            params.put("filter", "friends");
        }

        VKRequest usersRequest = VKApi.groups().getMembers(params);
        Object response = MessageText.executeRequest(usersRequest);

        VKUsersArray ret = null;
        if (response != null && response instanceof VKUsersArray) {
            ret = (VKUsersArray) response;
        }

        return ret;
    }

    public void setFriendsOnly(boolean friendsOnly) {
        this.friendsOnly = friendsOnly;
    }
}
